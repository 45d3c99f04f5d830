/*
 * Declares the actions the take-away order screen forwards to its presenter: starting from an
 * order passed in, choosing delivery and discounts, reacting to changed options and to a finished
 * login, and continuing to the next step.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import com.lannoren.appmakerstorenative.base.MvpPresenter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.realm.Discount

interface TakeAwayProcessOrderMvpPresenter : MvpPresenter<TakeAwayProcessOrderView> {
    fun onChooseDeliveryPressed()
    fun onContinueButtonPressed()
    fun initOrderFromArgs(order: TakeAwayOrder)
    fun onDeliverySelected(
        deliveryType: Int,
        deliveryLocation: DeliveryLocation?
    )
    fun onOptionsValuesChanged()
    fun onChooseDiscountPressed()
    fun onDiscountSelected(discount: Discount?)
    fun onUserAuthorized()
}
