/*
 * The presenter contract for one catalogue level, used by the view. Calls from the view report
 * lifecycle, paging, search and navigation events.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import com.lannoren.appmakerstorenative.base.MvpPresenter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

interface TakeAwayMainMvpPresenter : MvpPresenter<TakeAwayMainView> {

    /**
     * The category shown; null at the shop's top level.
     */
    val currentCategory: RealmTakeAwayItem?

    fun restoreState(item: RealmTakeAwayItem?, returnToRoot: Boolean)
    /**
     * Called once the adapter is ready. Like onLoadMore, it appends the page to the list.
     */
    fun onAdapterInitialized(page: Int)
    fun onLoadMore(page: Int)
    /**
     * An empty query ends the search. Any other query reloads the list from the starting page.
     */
    fun searchQuery(query: String)
    /**
     * Has no effect at the top level, which has no category.
     */
    fun openNeighbor(isReverseDirection: Boolean)
    fun onCategoryPickerPressed()
    fun onCategoryChooserPicked(item: RealmTakeAwayItem?)
    fun onItemClicked(item: RealmTakeAwayItem)
    fun onAddRemoveItemClicked(product: RealmTakeAwayItem, isAdded: Boolean)
}
