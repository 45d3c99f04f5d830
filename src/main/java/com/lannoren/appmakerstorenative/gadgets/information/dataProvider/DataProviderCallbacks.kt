/*
 * Receiver a provider reports to: loading start and stop, refreshed gadget info, and item lists
 * that either replace the adapter contents or are appended to them.
 */
package com.lannoren.appmakerstorenative.gadgets.information.dataProvider

import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

/**
 * Information Gadget DataProvider Callbacks
 */
interface DataProviderCallbacks {
    fun updateGadgetInfo(gadget: RealmGadget)
    fun startLoading(start: Boolean)
    fun setAdapterData(data: List<@JvmWildcard RealmInformationItem>?)
    fun addAdapterData(data: List<@JvmWildcard RealmInformationItem>)
}
