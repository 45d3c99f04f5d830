/*
 * Declares what the take-away order presenter can ask of its screen. It can read user input such
 * as custom fields, drop-down choices and the selected payment solution. It can fill in price,
 * tax, discount and delivery texts, open the delivery and discount choosers, and show alerts and
 * dialogs. A screen implementing it supplies the widgets and the spice manager that requests run
 * on.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings

interface TakeAwayProcessOrderView : GadgetMvpView {
    fun startDeliveryChooserFragment(
        deliveryType: String?,
        deliveryLocation: DeliveryLocation?
    )
    val additionalTextBlock: String
    fun showAdditionalTextBlock()
    fun openDiscountsChooser(discounts: List<Discount>)
    fun setAdditionalDiscountVisible(visible: Boolean)
    fun setAdditionalDiscountText(discountValue: String)
    val currentPaymentSolution: String
    fun hideDeliveryTypes()
    fun setPricesBlockVisibile(show: Boolean)
    fun setDeliveryBtnText(resId: Int)
    fun setDiscountText(totalDiscountWithCurrency: String)
    fun setTotalPayText(totalPriceWithText: String)
    fun setOrderTotalText(totalOrderWithCurrency: String)
    fun setDeliveryPriceText(deliveryPrice: String)
    /**
     * The tax title may be null, while the amount text and the percentage are always supplied.
     */
    fun setTaxesTexts(taxTitle: String?, taxAmount: String, taxPercent: Float)
    fun showDiscountNotSelectedAlert()
    fun initAndShowCustomFields(settings: GadgetSettings)
    fun initPaymentSolutions(settings: GadgetSettings)
    fun showDeliveryAddress(delivery: String)
    /**
     * Unlike the other drop-down methods, this one both refreshes the drop-downs for the given
     * delivery mode and returns a numeric amount, so calling it changes the screen.
     */
    fun updateDropDownsAndGetAmount(isDelivery: Boolean): Double
    fun initDropDowns(settings: GadgetSettings)
    fun getDropDownsValues(isDelivery: Boolean): Map<Long, Long>
    fun validateDropDowns(isDelivery: Boolean): Boolean
    fun updatePaymentSolutionsSpinner(allAvailable: Boolean)
    fun validateEditTexts(): Boolean
    fun showDeliveryTypeNotSelectedAlert()
    fun getCustomFieldsValues(): Map<Long, String>?
    val singleThreadSpiceManager: AppSpiceManager
    fun openFinishFragment(deliveryAddress: String?)
    fun showAdditionalDiscountsChooser()
    fun showLoginDialog(goToLogin: Boolean)
    fun showLackOfPointsDialog(availablePoints: Int)
    fun showPrivacyPolicyDialog(privacyPolicyText: String, okUnit: () -> Unit)
}
