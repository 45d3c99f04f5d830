/*
 * Contract for a take-away cart screen. It exposes a request manager and accepts cart item lists,
 * price, tax, total and badge updates. It can also be asked to show a dialog for unavailable
 * products or to open order processing with a finished order.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager

interface TakeAwayCartView: GadgetMvpView {
    val singleThreadSpiceManager: AppSpiceManager
    fun updateAdapterData(cartItems: List<CartAdapter.CartItem>)
    fun initAdapter(cartItems: List<CartAdapter.CartItem>, callback: CartAdapter.CartCallback)
    fun setPricesBlockVisibile(show: Boolean)
    fun setBottomBarBadgeCount(totalItemsCount: Int)
    /**
     * Receives the list after a removal together with the position of the removed row.
     */
    fun updateAdapterDataAfterRemoval(cartItems: List<CartAdapter.CartItem>, index: Int)
    fun showUnavailableProductsRemovalDialog()
    fun setTaxes(taxTitle: String?, taxPercent: Float, taxAmount: Double)
    fun setTotalAmount(totalWithTax: Double)
    fun openProcessOrderFragment(order: TakeAwayOrder)
}
