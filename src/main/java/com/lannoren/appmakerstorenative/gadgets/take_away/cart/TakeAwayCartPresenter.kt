/*
 * Runs a take-away cart screen. When the view is ready it reads the gadget settings and fetches
 * the order from the server. It saves the order locally through CartController, turns it into
 * adapter rows (product rows followed by their sub-product rows, sometimes grouped under section
 * headers) and shows totals. Removal callbacks from the adapter change both the row list and the
 * stored order, send remove requests whose results are ignored, and recalculate totals. The cart
 * goes back to the server on pause while auto-update is on, or when the user continues, which may
 * first require handling unavailable products.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.OrderItem
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveItemFromCartRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayUpdateCartItemsRequest
import com.lannoren.appmakerstorenative.managers.CartController
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier
import com.lannoren.appmakerstorenative.utils.ListUtils

class TakeAwayCartPresenter : BaseGadgetMvpPresenter<TakeAwayCartView>(),
    TakeAwayCartMvpPresenter {


    /**
     * Last non-empty order received from the server. Removals and quantity trimming change it in
     * place, and it feeds both the totals and the update request; while it is null, totals and
     * updates are skipped.
     */
    private var mTakeAwayOrder: TakeAwayOrder? = null
    /**
     * Rows shown by the adapter. The list handed to initAdapter is this same object, so every
     * removal here is followed by an updateAdapterData call.
     */
    private var mCartItems: MutableList<CartAdapter.CartItem>? = null
    /**
     * When true, continuing with unavailable products offers the removal dialog; otherwise only an
     * error is shown.
     */
    private var mAllowUnavailable: Boolean = false
    /**
     * Set when the view is ready and cleared once the user proceeds to order processing, so
     * onPause does not send a second silent update after the explicit one.
     */
    private var mAutoUpdateCart: Boolean = false
    /**
     * Together with CustomAppVerifier.isWeGou this selects the grouped layout that keeps
     * unavailable products instead of deleting them.
     */
    private var mUpdatedCartLogic: Boolean = false


    /**
     * Settings must be read before the fetch, because converting the response depends on
     * mUpdatedCartLogic.
     */
    override fun viewIsReady() {
        mAutoUpdateCart = true
        initSettings()
        fetchCartItems()
    }

    private fun initSettings() {
        val gadgetSettings = gadgetSettings
        if (gadgetSettings != null) {
            mAllowUnavailable = gadgetSettings.isAllowUnavailable
            mUpdatedCartLogic = gadgetSettings.isUpdatedCartLogic
        }
    }


    /**
     * Runs the fetch on the view's single-thread spice manager and does nothing if no view is
     * attached; on failure or no network it shows an error and the empty state.
     */
    private fun fetchCartItems() {
        view?.apply {
            startProgress()
            singleThreadSpiceManager?.execute(TakeAwayShowCartItemsRequest(
                gadgetId
            ), object : ErrorRequestListener<TakeAwayOrder> {
                override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                    view?.showError(errorResponse.error.message)
                    view?.stopProgress(true)
                }

                override fun onRequestSuccess(result: TakeAwayOrder?) {
                    if (isViewAttached) {
                        // Stores the raw server order before conversion, which may trim or delete
                        // items; calcAndSetTotal later stores the adjusted order again.
                        CartController.updateCart(result, view?.getRealmInstance(), gadgetId)
                        processCartResponse(result)
                    }
                }

                override fun onNoNetwork() {
                    view?.stopProgress(true)
                    view?.showError(R.string.error_no_connection)
                }
            })
        }
    }

    private fun processCartResponse(takeAwayOrder: TakeAwayOrder?) {
        // A null or item-less order only ends progress in the empty state and leaves
        // mTakeAwayOrder as it was.
        if (takeAwayOrder == null || ListUtils.isEmpty(takeAwayOrder.items)) {
            view?.stopProgress(true)
            return
        }
        mTakeAwayOrder = takeAwayOrder

        val cartItems: List<CartAdapter.CartItem> = convertOrderToCartItems(takeAwayOrder)
        // Every branch of convertOrderToCartItems builds an ArrayList, so this cast to a mutable
        // list holds.
        mCartItems = cartItems as MutableList<CartAdapter.CartItem>

        val adapterCallback = object : CartAdapter.CartCallback {
            // Rows are removed before the order is changed. Section headers are dropped only once
            // no unavailable product remains, so a lone header never stays on screen.
            override fun onCartItemRemoved(cartItem: CartAdapter.CartItem) {
                removeCartItemFromAdapter(cartItem)
                removeItem(cartItem)
                if (!isUnavailableProductsInCart()) {
                    removeHeaders()
                }
            }

            override fun onRemoveAllUnavailable() {
                removeAllUnavailable()
            }

            override fun recalculate() {
                calcAndSetTotal()
            }

            // Deletes both section header row types and refreshes the adapter only if at least one
            // header was found.
            private fun removeHeaders() {
                val iterator = mCartItems!!.iterator()
                var removed = false
                while (iterator.hasNext()) {
                    val cartItem = iterator.next()
                    // types 3 and 4 are the section headers
                    if (cartItem.type == 3 || cartItem.type == 4) {
                        iterator.remove()
                        removed = true
                    }
                }
                if (removed) {
                    view?.updateAdapterData(mCartItems!!)
                }
            }

            // Removing a product also removes every row whose orderItemId equals its itemId,
            // meaning its sub-product rows. Each reported position is adjusted for rows already
            // removed: in rows [P5, S5, Q7], P is removed at position 1-0... rather, P at index 0
            // reports 0, then S at index 1 reports 1-1=0.
            private fun removeCartItemFromAdapter(itemToRemove: CartAdapter.CartItem) {
                val orderItem = itemToRemove.orderItem

                if (itemToRemove.isProduct && orderItem != null) {
                    var positionShift = 0
                    var index = 0
                    val iterator = mCartItems!!.iterator()
                    while (iterator.hasNext()) {
                        val cartItem = iterator.next()
                        if (cartItem.orderItemId == orderItem.itemId) {
                            iterator.remove()
                            var pos = index - positionShift
                            view?.updateAdapterDataAfterRemoval(mCartItems!!, pos)
                            positionShift++
                        }
                        index++
                    }
                } else {
                    // A sub-product or header row is removed alone; its index is taken before
                    // removal so the adapter gets its former position.
                    val pos = mCartItems!!.indexOf(itemToRemove)
                    mCartItems!!.remove(itemToRemove)
                    view?.updateAdapterDataAfterRemoval(mCartItems!!, pos)
                }
            }
        }

        view?.initAdapter(cartItems, adapterCallback)

        // Totals come from mTakeAwayOrder, not from the rows, so they reflect any trimming done
        // during conversion.
        calcAndSetTotal()
        view?.stopProgress(cartItems.isEmpty())
    }

    private fun convertOrderToCartItems(takeAwayOrder: TakeAwayOrder): List<CartAdapter.CartItem> {

        val orderItems: MutableList<CartAdapter.CartItem>

        // In grouped mode, unavailable products come first under a type 4 header. A type 3 header
        // then precedes the available products, but only when unavailable products exist. Example:
        // one unavailable U and two available A1, A2 give [4, U, 3, A1, A2].
        if (mUpdatedCartLogic && CustomAppVerifier.isWeGou()) {

            // do not delete unavailable products
            val availableItems = getFilteredOrders(takeAwayOrder.items, true)
            val unavailableItems = getFilteredOrders(takeAwayOrder.items, false)

            if (!unavailableItems.isEmpty()) {
                orderItems = ArrayList(availableItems.size + unavailableItems.size + 2)
                orderItems.add(CartAdapter.CartItem(4, null, null, 0, false))
                orderItems.addAll(unavailableItems)
                if (!availableItems.isEmpty()) {
                    orderItems.add(CartAdapter.CartItem(3, null, null, 0, false))
                    orderItems.addAll(availableItems)
                }
            } else {
                // With nothing unavailable, no headers are added, so the rows match the flat
                // layout without trimming.
                orderItems = availableItems
            }
        } else {
            // create a flat list of order items, trim available quantity and delete unavailable products
            orderItems = getAllOrdersWithTrimmedQuantity(takeAwayOrder.items)
        }

        return orderItems
    }

    /**
     * Each matching order item yields a type 1 row, then one type 2 row per sub-product. Every row
     * carries the parent's itemId as orderItemId and the parent product's addedWidgetId.
     */
    private fun getFilteredOrders(takeAwayOrderItems: MutableList<OrderItem>, available: Boolean): MutableList<CartAdapter.CartItem> {
        val orderItems = ArrayList<CartAdapter.CartItem>()
        val filteredTakeAwayOrderItems = takeAwayOrderItems.filter { orderItem -> orderItem.available == available }
        for (orderItem in filteredTakeAwayOrderItems) {
            val product = orderItem.product
            var addedWidgetId = product?.addedWidgetId
            orderItems.add(CartAdapter.CartItem(1, orderItem, addedWidgetId, orderItem.itemId, available))
            if (orderItem.subProducts != null) {
                for (subProduct in orderItem.subProducts) {
                    orderItems.add(CartAdapter.CartItem(2, subProduct, addedWidgetId, orderItem.itemId, available))
                }
            }
        }
        return orderItems
    }

    /**
     * Mutates the order's own item list. A product that is unavailable, or has limited stock with
     * a maximum of 0, is removed from it and a remove request is sent. Items without a product are
     * kept whatever their availability.
     */
    private fun getAllOrdersWithTrimmedQuantity(takeAwayOrderItems: MutableList<OrderItem>): MutableList<CartAdapter.CartItem> {
        val orderItems = ArrayList<CartAdapter.CartItem>()
        val iterator = takeAwayOrderItems.iterator()
        while (iterator.hasNext()) {
            val orderItem = iterator.next()
            val available = orderItem.available
            var addedWidgetId: Long? = null
            if (orderItem.product != null) {
                val item = orderItem.product
                addedWidgetId = item?.addedWidgetId
                if (!available) {
                    startRemoveRequest(orderItem)
                    iterator.remove()
                    continue
                }
                if (!item!!.isQuantityNotLimited) {
                    val maxAvailableQuantity = item.maxAvailableQuantity
                    if (maxAvailableQuantity == 0) {
                        startRemoveRequest(orderItem)
                        iterator.remove()
                        continue
                    }
                    // Int.MAX_VALUE counts as no cap. Otherwise an over-large quantity is lowered
                    // in place: quantity 5 with maximum 3 becomes 3.
                    if (maxAvailableQuantity < Int.MAX_VALUE && orderItem.quantity > maxAvailableQuantity) {
                        orderItem.quantity = maxAvailableQuantity
                    }
                }
            }
            orderItems.add(CartAdapter.CartItem(1, orderItem, addedWidgetId, orderItem.itemId, available))
            if (orderItem.subProducts != null) {
                orderItems.addAll(
                    orderItem.subProducts.map { subProduct ->
                        CartAdapter.CartItem(
                            2,
                            subProduct,
                            addedWidgetId,
                            orderItem.itemId,
                            available
                        )
                    })
            }
        }
        return orderItems
    }


    /**
     * Removes every row whose isAvailable is false. Product rows come before their sub-product
     * rows, so the parent is already gone from the order when its sub-products are processed, and
     * those only get their remove requests.
     */
    private fun removeAllUnavailable() {
        val iterator = mCartItems!!.iterator()
        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            if (!cartItem.isAvailable) {
                iterator.remove()
                if (cartItem.orderItem != null) {
                    removeItem(cartItem)
                }
            }
        }
        view?.updateAdapterData(mCartItems!!)
    }

    /**
     * For a product, deletes it from the order and from local storage. For a sub-product, detaches
     * it from the parent found by orderItemId. Both cases send a server remove request.
     */
    private fun removeItem(cartItem: CartAdapter.CartItem) {
        var removedItem: OrderItem? = null
        val orderItem = cartItem.orderItem
        if (orderItem != null) {
            if (cartItem.isProduct) {
                if (mTakeAwayOrder?.items != null) {
                    mTakeAwayOrder?.items?.remove(orderItem)
                }
                CartController.removeProduct(view?.getRealmInstance(), gadgetId, orderItem.product)
                removedItem = orderItem
            } else {
                if (mTakeAwayOrder?.items != null) {
                    val parentCartItem = mTakeAwayOrder?.items!!.firstOrNull { parentOrderItem -> parentOrderItem.itemId == cartItem.orderItemId }
                    parentCartItem?.subProducts?.remove(orderItem)
                }
            }
            startRemoveRequest(orderItem)

            // Shows the empty state once removing a product leaves the order with no items.
            if (removedItem != null && mTakeAwayOrder?.items != null && mTakeAwayOrder!!.items.isEmpty()) {
                view?.stopProgress(true)
            }
        }
    }

    /**
     * The request's success and failure are ignored; local state has already been updated, so a
     * failed request leaves the server cart out of step until the next full update.
     */
    private fun startRemoveRequest(orderItem: OrderItem) {
        val request = TakeAwayRemoveItemFromCartRequest(
            gadgetId,
            orderItem.itemType,
            orderItem.itemId
        )
        view?.singleThreadSpiceManager?.execute(request, object : RequestListener<Void> {
            override fun onRequestSuccess(result: Void?) {

            }

            override fun onRequestFailure(throwable: Throwable) {

            }
        })
    }

    /**
     * The badge counts only top-level quantities, while the money total also adds each
     * sub-product's price times quantity.
     */
    private fun calcAndSetTotal() {
        mTakeAwayOrder?.let { takeAwayOrder ->
            var totalCount = 0
            for (orderItem in takeAwayOrder.items) {
                totalCount += orderItem.quantity
            }
            view?.setBottomBarBadgeCount(totalCount)

            var total = 0.0


            for (orderItem in takeAwayOrder.items) {
                total += orderItem.price * orderItem.quantity
                if (orderItem.subProducts != null) {
                    for (subProduct in orderItem.subProducts) {
                        total += subProduct.price * subProduct.quantity
                    }
                }
            }

            if (takeAwayOrder.taxPercent > 0) {
                val taxPercent = takeAwayOrder.taxPercent
                // When tax is excluded it is a share of the pre-tax total. When tax is included it
                // is extracted from the total: 110 at 10% gives 110*10/110 = 10, and the total
                // stays 110.
                val taxSum = if (!takeAwayOrder.taxIsIncluded)
                    total * (taxPercent / 100)
                else
                    total * taxPercent / (100 + taxPercent)
                view?.setTaxes(takeAwayOrder.taxTitle, taxPercent, taxSum)
            }

            // Only excluded tax is added to the displayed total; included tax is already part of
            // it.
            if (!takeAwayOrder.taxIsIncluded) {
                total += takeAwayOrder.taxPercent / 100 * total
            }
            view?.setTotalAmount(total)
            view?.setPricesBlockVisibile(total > 0)
            // Every recalculation saves the current order to local storage.
            CartController.updateCart(takeAwayOrder, view?.getRealmInstance(), gadgetId)
        }
    }


    /**
     * Sends a silent update with no navigation; errors are not shown.
     */
    override fun onPause() {
        if (mAutoUpdateCart) {
            updateOrder(false)
        }
    }

    /**
     * Unavailable products block direct continuation and lead to either the dialog or an error,
     * depending on mAllowUnavailable.
     */
    override fun onContinuePressed() {
        if (isUnavailableProductsInCart()) {
            showUnavailableProductsRemovalDialog()
        } else {
            updateOrder(true)
        }
    }

    private fun showUnavailableProductsRemovalDialog() {
        if (mAllowUnavailable) {
            view?.showUnavailableProductsRemovalDialog()
        } else {
            view?.showError(R.string.alert_need_to_delete_unavailable_products)
        }
    }

    /**
     * If nothing remains after deleting unavailable rows, the empty state is shown instead of
     * sending an update.
     */
    override fun onDeleteAndContinuePressed() {
        removeAllUnavailable()
        if (mCartItems!!.isEmpty()) {
            view?.stopProgress(true)
        } else {
            updateOrder(true)
        }
    }

    override fun onContinueWithoutDeletePressed() {
        updateOrder(true)
    }

    /**
     * @param goToProcessOrder if true, opens the process order screen after the cart is updated
     */
    private fun updateOrder(goToProcessOrder: Boolean) {
        // No order was loaded, so there is nothing to send.
        if (mTakeAwayOrder == null) {
            return
        }
        // Only an explicit continue disables auto-update and shows progress, so a later onPause
        // does not resend the cart.
        if (goToProcessOrder) {
            mAutoUpdateCart = false
            view?.startProgress()
        }
        view?.singleThreadSpiceManager?.execute(
            TakeAwayUpdateCartItemsRequest(gadgetId, generateCartEntity()),
            object : ErrorRequestListener<Void> {
                override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                    view?.stopProgress(false)
                    if (goToProcessOrder) {
                        view?.showError(errorResponse.error.message)
                    }
                }

                // Navigation goes ahead only if the view is still attached, and passes the
                // in-memory order as it was after local edits.
                override fun onRequestSuccess(result: Void?) {
                    view?.stopProgress(false)
                    if (goToProcessOrder && isViewAttached) {
                        view?.openProcessOrderFragment(mTakeAwayOrder!!)
                    }
                }

                override fun onNoNetwork() {
                    view?.stopProgress(false)
                }
            })
    }

    /**
     * Checks the order, not the rows, so it stays correct after header rows are removed.
     */
    private fun isUnavailableProductsInCart(): Boolean {
        mTakeAwayOrder?.let { takeAwayOrder ->
            takeAwayOrder.items?.let { items ->
                for (item in items) {
                    if (!item.available) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Builds the update body from available items only, keyed by itemId as a string. Items with a
     * size go to the sizes map and the others to the products map; sub-products of those items go
     * to the subProducts map. Each map is created only when first needed, so a category with no
     * entries stays null. Example: available item 7 with no size, quantity 2, and sub-product 9
     * with quantity 1 give products {"7": 2} and subProducts {"9": 1}.
     */
    private fun generateCartEntity(): TakeAwayUpdateCartEntity {
        val takeAwayUpdateCartEntity = TakeAwayUpdateCartEntity()
        val cart = takeAwayUpdateCartEntity.cart
        val takeAwayOrder = mTakeAwayOrder!!
        val items = takeAwayOrder.items
        val itemsCount = items.size

        for (orderItem in items) {
            if (!orderItem.available) {
                continue
            }
            if (orderItem.size != null) {
                if (cart.quantities.sizes == null) {
                    cart.quantities.sizes = LinkedHashMap<String, Int>(itemsCount)
                }
                cart.quantities.sizes.put(orderItem.itemId.toString(), orderItem.quantity)
            } else {
                if (cart.quantities.products == null) {
                    cart.quantities.products = LinkedHashMap<String, Int>(itemsCount)
                }
                cart.quantities.products.put(orderItem.itemId.toString(), orderItem.quantity)
            }
            if (orderItem.subProducts != null) {
                for (subProduct in orderItem.subProducts) {
                    if (cart.quantities.subProducts == null) {
                        cart.quantities.subProducts = LinkedHashMap<String, Int>()
                    }
                    cart.quantities.subProducts.put(subProduct.itemId.toString(), subProduct.quantity)
                }
            }
        }

        return takeAwayUpdateCartEntity
    }
}
