/*
 * Contract for setting up a gadget's menu, loading items by page, taking a location and releasing
 * resources.
 */
package com.lannoren.appmakerstorenative.gadgets.information.dataProvider

import android.location.Location
import android.view.Menu

/**
 * Information Gadget DataProvider
 */
interface InfoDataProvider {

    fun initMenu(menu: Menu)

    fun load(page: Int? = null)

    fun destroy()

    fun onLocationReady(currentLocation: Location)
}
