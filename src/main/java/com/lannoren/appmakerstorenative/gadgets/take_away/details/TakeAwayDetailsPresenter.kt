/*
 * Holds the shown product, a return-to-root flag and an optional custom price, and drives
 * TakeAwayDetailsView with them. restoreState must run before viewIsReady. viewIsReady sets up the
 * category picker and, if a product is set, shows it. Swiping fetches a neighbouring product from
 * the server and replaces the shown one, clearing the custom price. Adding and removing reuse
 * CartChangingPresenter, and each cart change refreshes the badge through onCartChanged.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayNextItemRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.main.CartChangingPresenter

/**
 * The product screen: its size, sub-products and custom price go into the cart with it; the
 * stock and per-order limits are checked before adding, as in the catalogue.
 */
class TakeAwayDetailsPresenter : CartChangingPresenter<TakeAwayDetailsView>(), TakeAwayDetailsMvpPresenter {

    /**
     * Readable by the fragment for saving state, but written only in this class.
     */
    override var currentItem: RealmTakeAwayItem? = null
        private set
    private var returnToRoot = false
    /**
     * Null until the dialog returns a price. Reset when another product is swiped in.
     */
    private var customPrice: Float? = null

    override fun restoreState(item: RealmTakeAwayItem?, returnToRootArg: Boolean) {
        currentItem = item
        returnToRoot = returnToRootArg
    }

    override fun viewIsReady() {
        view?.adjustCategoryPicker()
        currentItem?.let { showItem(it) }
    }

    private fun showItem(item: RealmTakeAwayItem) {
        val view = view ?: return
        // Set before the view calls, because showPrice and updateBadge read currentItem.
        currentItem = item
        view.setActionBarTitle(item)
        view.onCurrentItemReady(item)
        view.initCustomPriceViews(item.isCustomPrice)
        view.enableEditCustomPriceButton(item.isCustomPrice)
        updateBadge()
    }

    private fun updateBadge() {
        val item = currentItem ?: return
        // A quantityInPack of 1 or less is passed as null, so the badge shows the plain count.
        view?.updateBadge(countInCart(item), if (item.quantityInPack > 1) item.quantityInPack else null)
    }

    override fun onButtonEditPricePressed() {
        currentItem?.let { view?.showCustomPriceDialog(it) }
    }

    override fun onCustomPriceSet(price: Float) {
        customPrice = price
    }

    override fun onButtonAddToCartPressed() = add(false)

    override fun onButtonAddToCartMainPressed() = add(true)

    private fun add(goToCart: Boolean) {
        val item = currentItem ?: return
        val view = view ?: return
        // A custom-price product cannot be added until a price is set. The dialog is opened
        // instead, and the user must tap add again.
        if (item.isCustomPrice && customPrice == null) {
            view.showCustomPriceDialog(item)
            return
        }
        val count = countInCart(item)
        // The stock check runs before the per-order check. For example, with 2 remaining and 2 in
        // the cart, the add is refused.
        if (!item.isRemainingQuantityNotLimited && count >= item.remainingQuantityForCalculations) {
            view.showError(R.string.take_away_such_quantity_is_not_available)
            return
        }
        if (item.maxQuantityPerOrder != null && count >= item.maxQuantityPerOrderForCalc) {
            view.showError(if (gadgetSettings?.isApplyFFG == true) R.string.error_reached_max_quantity_per_order_ffg
            else R.string.error_reached_max_quantity_per_order)
            return
        }
        // Size and sub-products are read now, before any min-amount alert. The choices at tap time
        // are what get sent.
        val size = view.selectedPricedSize
        val subProducts = view.getSubproductsIds()
        addToCart(item, false, { entity ->
            entity.sizeId = size?.id
            entity.customPrice = customPrice
            // An empty selection is sent as null rather than as an empty list.
            entity.subProductIds = if (subProducts.isEmpty()) null else subProducts
        }) {
            // Reads the presenter's current view, because the one captured above may have been
            // detached by the time the answer arrives.
            if (goToCart) this.view?.openCart()
        }
    }

    override fun onRemoveButtonPressed() {
        currentItem?.let { removeFromCart(it) }
    }

    override fun onCategoryPickerPressed() {
        view?.showCategoryChooser(currentItem)
    }

    override fun onCategoryChooserPicked(item: RealmTakeAwayItem?) {
        // Opens the chosen category on the back stack with return-to-root set. A null pick does
        // nothing.
        item?.let { view?.loadChildFragment(it, true, true) }
    }

    override fun onSharePressed() {
        currentItem?.shareUrl?.let { view?.shareUrl(it) }
    }

    override fun onSwipeNext(isNext: Boolean) {
        val item = currentItem ?: return
        view?.singleThreadSpiceManager?.execute(TakeAwayNextItemRequest(gadgetId, item.id, isNext),
                object : ErrorRequestListener<RealmTakeAwayItem> {
                    override fun onRequestSuccess(result: RealmTakeAwayItem?) {
                        // Drops the answer if the user has moved to another product meanwhile, so
                        // a late reply cannot replace the newer one.
                        if (result == null || item !== currentItem) return
                        customPrice = null
                        showItem(result)
                    }

                    // no product further that way
                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {}

                    override fun onNoNetwork() {
                        view?.showError(R.string.error_no_connection)
                    }
                })
    }

    /**
     * Cart requests share the view's single-thread spice manager. With no view, nothing is sent.
     */
    override fun getCartSpiceManager(): AppSpiceManager? = view?.singleThreadSpiceManager

    override fun showMinAmountAlert(qty: Int, okUnit: () -> Unit) {
        view?.showBaseQtyMinAmountAlert(qty, okUnit)
    }

    override fun onCartChanged() {
        updateBadge()
    }
}
