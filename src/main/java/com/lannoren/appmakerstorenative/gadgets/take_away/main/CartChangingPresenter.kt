/*
 * Subclasses supply the spice manager, the min-amount alert and the change hook. The in-cart count
 * is read from the local Realm copy through CartController, so checks here use the last stored
 * server answer. Add and fast-remove requests share CartListener, which writes the returned cart
 * locally, calls onCartChanged and then the caller's after step. Full removal instead drops the
 * product from the local cart itself. Failures only show an error and leave the local cart as it
 * was.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayAddToCartRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveFromCartFastRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveItemFromCartRequest
import com.lannoren.appmakerstorenative.managers.CartController

/**
 * Adds products to and takes them out of the server's cart for the catalogue and the product
 * screen, keeps the local cart (CartController) equal to the server's answer, and applies a
 * product's minimum quantity (baseQty): the first add puts in the minimum, and going below it
 * takes the product out; both after the user accepts the alert.
 */
abstract class CartChangingPresenter<V : GadgetMvpView> : BaseGadgetMvpPresenter<V>() {

    /**
     * When this returns null, no request is sent and no listener runs.
     */
    protected abstract fun getCartSpiceManager(): AppSpiceManager?

    protected abstract fun showMinAmountAlert(qty: Int, okUnit: () -> Unit)

    /**
     * The local cart changed after a server answer.
     */
    protected abstract fun onCartChanged()

    /**
     * Counts the product in the local cart. With no view, a null realm is passed to
     * CartController.
     */
    protected fun countInCart(product: RealmTakeAwayItem): Int =
            CartController.getTotalProductCount(view?.getRealmInstance(), gadgetId, product.id)

    protected fun addToCart(product: RealmTakeAwayItem, fast: Boolean, fill: (TakeAwayAddToCartEntity) -> Unit = {},
                            after: () -> Unit = {}) {
        // A missing baseQty counts as 0, so only values above 1 trigger the minimum rule.
        val baseQty = product.baseQty ?: 0
        // Each call builds a new entity. The caller's fill sets size, price and sub-products after
        // the product and quantity.
        val send = { qty: Int ->
            val entity = TakeAwayAddToCartEntity()
            entity.productId = product.id
            entity.quantity = qty
            fill(entity)
            getCartSpiceManager()?.execute(TakeAwayAddToCartRequest(gadgetId, entity, fast), CartListener(after))
        }
        // For example, with baseQty 6 and none in the cart, the alert asks first and 6 are sent.
        // With one already in the cart, 1 is sent.
        if (countInCart(product) == 0 && baseQty > 1) {
            showMinAmountAlert(baseQty) { send(baseQty) }
        } else {
            send(1)
        }
    }

    protected fun removeFromCart(product: RealmTakeAwayItem) {
        val count = countInCart(product)
        if (count == 0) return
        val baseQty = product.baseQty ?: 0
        // For example, with baseQty 6, a count of 6 or less asks before removing the product
        // entirely. A count of 7 uses the fast removal request.
        if (baseQty > 1 && count <= baseQty) {
            showMinAmountAlert(baseQty) { removeAllFromCart(product) }
        } else {
            getCartSpiceManager()?.execute(TakeAwayRemoveFromCartFastRequest(gadgetId, product.id), CartListener {})
        }
    }

    private fun removeAllFromCart(product: RealmTakeAwayItem) {
        getCartSpiceManager()?.execute(TakeAwayRemoveItemFromCartRequest(gadgetId, "products", product.id),
                object : ErrorRequestListener<Void> {
                    override fun onRequestSuccess(result: Void?) {
                        val view = view ?: return
                        // This request returns no cart, so the product is removed from the local
                        // copy directly.
                        CartController.removeProduct(view.getRealmInstance(), gadgetId, product)
                        onCartChanged()
                    }

                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                        view?.showError(errorResponse.error.message)
                    }

                    override fun onNoNetwork() {
                        view?.showError(R.string.error_no_connection)
                    }
                })
    }

    private inner class CartListener(private val after: () -> Unit) : ErrorRequestListener<TakeAwayAddToCartResponse> {
        override fun onRequestSuccess(result: TakeAwayAddToCartResponse?) {
            // With no view, no realm is at hand, so the answer is not stored and neither
            // onCartChanged nor after runs.
            val view = view ?: return
            // The local cart is replaced by the server's cart, even when result is null.
            CartController.updateCart(result?.cart, view.getRealmInstance(), gadgetId)
            onCartChanged()
            after()
        }

        override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
            view?.showError(errorResponse.error.message)
        }

        override fun onNoNetwork() {
            view?.showError(R.string.error_no_connection)
        }
    }
}
