/*
 * Keeps the state of one level (category, search query, return flag) and drives a
 * TakeAwayMainView. viewIsReady sets up the screen. Page and neighbor requests run on the view's
 * single-thread spice manager, and each answer is checked against the category and query captured
 * when it was sent before it reaches the view. restoreState has to run before viewIsReady, because
 * viewIsReady reads currentCategory. Cart taps go through CartChangingPresenter, whose hooks are
 * overridden at the end.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayGadgetItemsRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayNextCategoryRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.AutoScrollPositionsHolder
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener

/**
 * One level of the catalogue: the shop's top level (no category) or a category. Loads its pages
 * (searching its whole subtree while a query is set), moves to the next or previous category and
 * opens what the user taps.
 */
class TakeAwayMainPresenter : CartChangingPresenter<TakeAwayMainView>(), TakeAwayMainMvpPresenter {

    /**
     * Written only by restoreState and by a successful openNeighbor. Request callbacks compare it
     * by identity with the category they captured.
     */
    override var currentCategory: RealmTakeAwayItem? = null
        private set
    /**
     * Only forwarded to loadChildFragment when an element is tapped.
     */
    private var returnToRoot = false
    /**
     * Null means no search. It is never an empty string.
     */
    private var searchQuery: String? = null
    /**
     * Makes initCurrentItem run on the first viewIsReady only. Later re-attachments of a view just
     * rebuild the UI.
     */
    private var levelInitialized = false

    override fun restoreState(item: RealmTakeAwayItem?, returnToRoot: Boolean) {
        currentCategory = item
        this.returnToRoot = returnToRoot
    }

    override fun viewIsReady() {
        val view = view ?: return
        view.adjustCategoryPicker()
        view.setActionBarTitle(currentCategory)
        if (!levelInitialized) {
            levelInitialized = true
            // True is the same value openNeighbor passes for a forward move (!isReverseDirection).
            currentCategory?.let { view.initCurrentItem(it, true) }
        }
        // The second argument is false at the top level and for a category whose productsCount is
        // zero.
        view.initUI(currentCategory, containsProducts(currentCategory))
    }

    private fun containsProducts(item: RealmTakeAwayItem?) = item != null && item.productsCount > 0

    /**
     * Both the first page and later pages are appended (replaceResults false). Only a new query
     * replaces the list.
     */
    override fun onAdapterInitialized(page: Int) = loadPage(page, false)

    override fun onLoadMore(page: Int) = loadPage(page, false)

    override fun searchQuery(query: String) {
        // An empty query clears the search, so the requests after it send a null query.
        searchQuery = if (query.isEmpty()) null else query
        // binds the view's fresh scroll listener before the first page of the results
        view?.initUI(currentCategory, containsProducts(currentCategory))
        // replaceResults true makes the first page of results replace whatever the list held.
        loadPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX, true)
    }

    private fun loadPage(page: Int, replaceResults: Boolean) {
        val view = view ?: return
        // Category and query are captured now, so the callbacks can tell whether the level has
        // changed since the request was sent.
        val category = currentCategory
        val query = searchQuery
        view.showBottomProgress(true)
        // The top level sends category id 0. The last argument is "all" only while a query is set.
        val request = TakeAwayGadgetItemsRequest(gadgetId, category?.id ?: 0, page, query, null, if (query != null) "all" else null)
        view.singleThreadSpiceManager.execute(request, object : ErrorRequestListener<TakeAwayGadgetItemWrapper> {
            override fun onRequestSuccess(result: TakeAwayGadgetItemWrapper?) {
                // The progress is hidden even when the answer is then dropped.
                this@TakeAwayMainPresenter.view?.showBottomProgress(false)
                // an answer for a level or query no longer shown is dropped
                if (result == null || category !== currentCategory || query != searchQuery) return
                this@TakeAwayMainPresenter.view?.processGadgetItemsResponse(category, result.items,
                        result.totalPagesCount, page, replaceResults)
            }

            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                this@TakeAwayMainPresenter.view?.showBottomProgress(false)
                // the category is gone from the shop
                if (statusCode == 404 && category != null) {
                    this@TakeAwayMainPresenter.view?.openRootLevel()
                } else {
                    this@TakeAwayMainPresenter.view?.showError(errorResponse.error.message)
                }
            }

            override fun onNoNetwork() {
                this@TakeAwayMainPresenter.view?.showBottomProgress(false)
                // No network shows a fixed message instead of the server's error.
                this@TakeAwayMainPresenter.view?.showError(R.string.error_no_connection)
            }
        })
    }

    override fun openNeighbor(isReverseDirection: Boolean) {
        val view = view ?: return
        // The top level has no neighbors, so nothing is sent.
        val category = currentCategory ?: return
        view.showBottomProgress(true)
        // The third argument is true for a forward move and false for a reverse one.
        view.singleThreadSpiceManager.execute(TakeAwayNextCategoryRequest(gadgetId, category.id, !isReverseDirection),
                object : ErrorRequestListener<RealmTakeAwayItem> {
                    override fun onRequestSuccess(result: RealmTakeAwayItem?) {
                        // Once the view is detached, the answer is dropped without hiding the
                        // progress.
                        val currentView = this@TakeAwayMainPresenter.view ?: return
                        currentView.showBottomProgress(false)
                        // Example: two quick swipes both sent from category A. The first answer
                        // sets B, and the second then finds A !== B and is ignored.
                        if (result == null || category !== currentCategory) return
                        // Set before the view calls, so any page requests they trigger load the
                        // new category.
                        currentCategory = result
                        currentView.initCurrentItem(result, !isReverseDirection)
                        currentView.setActionBarTitle(result)
                        currentView.initUI(result, containsProducts(result))
                    }

                    // no category further that way
                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                        // Any failure status only hides the progress. No error is shown.
                        this@TakeAwayMainPresenter.view?.showBottomProgress(false)
                    }

                    override fun onNoNetwork() {
                        this@TakeAwayMainPresenter.view?.showBottomProgress(false)
                        this@TakeAwayMainPresenter.view?.showError(R.string.error_no_connection)
                    }
                })
    }

    override fun onCategoryPickerPressed() {
        view?.showCategoryChooser(currentCategory)
    }

    override fun onCategoryChooserPicked(item: RealmTakeAwayItem?) {
        // A null pick is ignored. Unlike onItemClicked, this always passes true as the last
        // argument.
        item?.let { view?.loadChildFragment(it, true, true) }
    }

    override fun onItemClicked(item: RealmTakeAwayItem) {
        // coming back to this level scrolls to the element opened
        currentCategory?.let { AutoScrollPositionsHolder.addCategoryId(it.id, item.id) }
        // This level's returnToRoot is passed on to the opened child. At the top level no scroll
        // position was recorded above.
        view?.loadChildFragment(item, true, returnToRoot)
    }

    override fun onAddRemoveItemClicked(product: RealmTakeAwayItem, isAdded: Boolean) {
        // isAdded picks the direction: true adds the product, false removes it.
        if (isAdded) addToCart(product, true) else removeFromCart(product)
    }

    /**
     * Cart requests share the view's spice manager, so there is none while no view is attached.
     */
    override fun getCartSpiceManager(): AppSpiceManager? = view?.singleThreadSpiceManager

    override fun showMinAmountAlert(qty: Int, okUnit: () -> Unit) {
        // With no view attached, the alert is not shown and okUnit is never called.
        view?.showBaseQtyMinAmountAlert(qty, okUnit)
    }

    override fun onCartChanged() {
        // Lets the view refresh after any cart change made through this presenter.
        view?.onCartUpdated()
    }
}
