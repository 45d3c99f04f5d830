/*
 * Declares what the take-away catalogue screen must offer on top of GadgetMvpView. It covers
 * setting up one catalogue level, receiving a page of item results, and opening child levels or
 * the root level. It also covers the action-bar title, progress, the category picker and chooser,
 * cart refreshes and a minimum-quantity alert with a confirmation callback.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager

interface TakeAwayMainView : GadgetMvpView {

    val singleThreadSpiceManager: AppSpiceManager

    fun initUI(item: RealmTakeAwayItem?, currentLevelContainsProducts: Boolean)
    fun processGadgetItemsResponse(headerItem: RealmTakeAwayItem?, items: List<RealmTakeAwayItem>?,
                                   totalPagesCount: Int, page: Int, replaceResults: Boolean)
    fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean)

    fun setActionBarTitle(item: RealmTakeAwayItem?)

    fun openRootLevel()
    fun showBottomProgress(show: Boolean)
    fun adjustCategoryPicker()
    fun initCurrentItem(item: RealmTakeAwayItem, isNext: Boolean)

    abstract fun showCategoryChooser(item: RealmTakeAwayItem?)

    fun onCartUpdated()

    fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit)
}
