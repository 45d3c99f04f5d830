/*
 * Contract for the presenter of the take-away item details screen. The view forwards user actions
 * to it, such as editing the price, adding to the cart, removing, sharing, picking a category and
 * swiping. It also restores saved state, and the presenter exposes the item currently shown.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.base.MvpPresenter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

interface TakeAwayDetailsMvpPresenter : MvpPresenter<TakeAwayDetailsView> {
    val currentItem: RealmTakeAwayItem?

    fun onButtonEditPricePressed()
    fun onCustomPriceSet(price: Float)
    fun onRemoveButtonPressed()
    fun onButtonAddToCartPressed()
    fun onButtonAddToCartMainPressed()
    fun onCategoryPickerPressed()
    fun onSharePressed()
    /**
     * Restores the current item and whether navigation should return to the root level.
     */
    fun restoreState(item: RealmTakeAwayItem?, returnToRootArg: Boolean)
    fun onSwipeNext(isNext: Boolean)
    fun onCategoryChooserPicked(item: RealmTakeAwayItem?)
}
