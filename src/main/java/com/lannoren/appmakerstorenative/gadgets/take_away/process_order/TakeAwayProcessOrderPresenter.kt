/*
 * Drives a take-away checkout screen: it loads an order and gadget settings, shows prices on the
 * view, checks the checkout inputs, sends the cart to the server and then opens the finish screen.
 * initOrderFromArgs runs initSettings, then initViews, then checkIfUserAuthorized. Delivery,
 * discount and option changes each rerun calcAndSetTotal, which rewrites mTotalPay. Continue runs
 * processOrder, which may go through a privacy dialog to updateOrder. After the server accepts the
 * cart, checkFieldsAndOpenFinishFragment either asks for login, which resumes through
 * onUserAuthorized, or opens the finish screen, first saving a new delivery location if one is
 * pending.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.text.TextUtils
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.CreateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayUpdateCartItemsRequest
import com.lannoren.appmakerstorenative.data.realm.DeliveryOption
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class TakeAwayProcessOrderPresenter : BaseGadgetMvpPresenter<TakeAwayProcessOrderView>() ,
        TakeAwayProcessOrderMvpPresenter {

    /**
     * Empty until initSettings reads the gadget currency code. It is appended to every formatted
     * price.
     */
    private var mCurrency: String = ""
    /**
     * Only decides whether calcAndSetTotal asks the view to update the payment spinner for a zero
     * total.
     */
    private var mAllowPurchaseWithZeroPrice: Boolean = false
    /**
     * When true the order counts as delivery whatever type is chosen, and the delivery price
     * always applies.
     */
    private var mIsFixedAddress: Boolean = false
    /**
     * Set only when the gadget's obligatory fields include "delivery_type"; it controls the
     * delivery-type check and whether the type is sent in the cart.
     */
    private var mShowDelivery: Boolean = false
    private var mHasPrivacyPolicy: Boolean = false
    private var mPrivacyPolicyText: String? = null

    private var mDiscountIsObligatory: Boolean = false
    private var mTakeAwayOrder: TakeAwayOrder? = null

    /**
     * Holds "pick_up", "delivery", or null until the user picks one in onDeliverySelected.
     */
    private var mCurrentDeliveryType: String? = null
    /**
     * An id of 0 marks a location entered on the device but not yet created on the server.
     */
    private var mCurrentDeliveryLocation: DeliveryLocation? = null
    private var mAdditionalDiscounts: List<Discount>? = null
    private var mSelectedDiscount: Discount? = null

    /**
     * True only while a login dialog raised during checkout is open, so onUserAuthorized knows to
     * continue the checkout.
     */
    private var mAutoCompleteProcessing: Boolean = false
    /**
     * Final amount after item prices, invoice discount, delivery, options and tax; processOrder
     * compares it with available points.
     */
    private var mTotalPay: Double = 0.0
    /**
     * Taken from the first delivery option named "delivery"; stays 0 if there is none.
     */
    private var mDeliveryPrice: Float = 0f

    private val availablePointsCount: Int
        get() {
            // With shared points, records are looked up under gadget id 0 instead of this gadget's
            // id.
            val gadgetId = if (AppContentSettings.getInstance().isSharedTAPoints) 0L else gadgetId
            RealmUtils.getUserRealm().use {
                val pointsDetails = it.where(PointDetails::class.java).equalTo("gadgetId", gadgetId).findFirst()
                // A missing PointDetails record counts as 0 points; use closes the user Realm on
                // return.
                return pointsDetails?.available ?: 0
            }
        }

    private fun initViews() {
        view?.startProgress()
        // Totals are computed only for a non-empty order; an empty or null item list passes true
        // to stopProgress instead.
        val itemsCount = if (mTakeAwayOrder?.items != null) mTakeAwayOrder?.items!!.size else 0
        if (itemsCount > 0) {
            calcAndSetTotal()
            view?.stopProgress(false)
        } else {
            view?.stopProgress(true)
        }
    }

    private fun userHasAllObligatoryFields(): Boolean {
        // Without a stored user the check fails at once. With no obligatory fields configured it
        // passes.
        val user = RealmUser.getUser() ?: return false
        val settings = RealmAppStatus.getInstance()
        val endUserFields = settings.endUserFields
        val obligatoryFields = ArrayList<EndUserField>()
        for (field in endUserFields) {
            if (field.isObligatory) {
                obligatoryFields.add(field)
            }
        }

        for (field in obligatoryFields) {
            val userHasField: Boolean
            // "name" needs both first and last name. Any key not listed here counts as filled.
            when (field.key) {
                "avatar" -> userHasField = user.avatar != null
                "gender" -> userHasField = user.isFemale != null
                "birthdate" -> userHasField = !TextUtils.isEmpty(user.birthdateStr)
                "address" -> userHasField = !TextUtils.isEmpty(user.address)
                "country_id" -> userHasField = !TextUtils.isEmpty(user.countryName)
                "zip" -> userHasField = !TextUtils.isEmpty(user.zip)
                "city" -> userHasField = !TextUtils.isEmpty(user.city)
                "name" -> userHasField = !TextUtils.isEmpty(user.firstName) && !TextUtils.isEmpty(user.lastName)
                "referral_link" -> userHasField = !TextUtils.isEmpty(user.refLink)
                "email" -> userHasField = !TextUtils.isEmpty(user.email)
                "login" -> userHasField = !TextUtils.isEmpty(user.login)
                "phone" -> userHasField = !TextUtils.isEmpty(user.phone)
                "contact_email" -> userHasField = !TextUtils.isEmpty(user.contactEmail)
                else -> userHasField = true
            }
            if (!userHasField) return false
        }

        return true
    }

    /**
     * Example: one item at price 8 (initial 10), quantity 2, with a sub-product 1 × 2, gives
     * itemTotal 18 and item discount 4, so the order total shows 22. A 10% invoice discount takes
     * 1.8, leaving 16.2. Delivery of 5 makes 21.2. With 20% tax not included, the tax shown is
     * 4.24 and the total is 25.44. With tax included, the tax shown is 21.2·20/120 and the total
     * stays 21.2.
     */
    private fun calcAndSetTotal() {
        if (mTakeAwayOrder == null) return
        val order = mTakeAwayOrder

        val taxIsIncluded = order!!.taxIsIncluded
        mTotalPay = 0.0
        var additionalDiscount = 0.0
        var additionalPercent = 0f
        if (mSelectedDiscount != null) {
            additionalPercent = mSelectedDiscount!!.percent
        }
        view?.setAdditionalDiscountVisible(additionalPercent > 0)
        var totalNoDiscount = 0.0
        for (item in order.items) {
            val baseTotal = item.price * item.quantity
            val totalDiscount = (item.initialPrice - item.price) * item.quantity
            val subItemsTotal = if (item.subProducts != null)
                item.subProducts.sumByDouble { it.price * it.quantity }
            else
                0.0
            val itemTotal = baseTotal + subItemsTotal
            // The invoice discount skips items with no product and products that opt out of
            // invoice discounts.
            if(item.product != null && !item.product.isDisabledInvoiceDiscount) {
                additionalDiscount += itemTotal * additionalPercent / 100
            }
            totalNoDiscount += totalDiscount
            mTotalPay += itemTotal
        }

        // Adds the item discounts back, so this line shows the price before them.
        val formattedTotal = getFormattedPrice(mTotalPay + totalNoDiscount)
        view?.setOrderTotalText(formattedTotal)
        if (totalNoDiscount > 0f) {
            val formattedDiscount = getFormattedPrice(totalNoDiscount)
            view?.setDiscountText(formattedDiscount)
        }

        mTotalPay -= additionalDiscount
        view?.setAdditionalDiscountText(getFormattedPrice(additionalDiscount))

        // The delivery row appears once a type is chosen or the address is fixed; pick-up shows a
        // price of 0.
        if (mCurrentDeliveryType != null || mIsFixedAddress) {
            val deliveryPrice = if (isDeliveryType) mDeliveryPrice.toDouble() else 0.0
            mTotalPay += deliveryPrice
            view?.setDeliveryPriceText(getFormattedPrice(deliveryPrice))
        }


        // The view adds the cost of the selected drop-down options; with no view attached this
        // adds 0.
        mTotalPay += view?.updateDropDownsAndGetAmount(isDeliveryType) ?: 0.0

        val taxRate = order.taxPercent/100f
        if (order.taxPercent > 0) {
            // Included tax is taken out of the gross amount; excluded tax is added on top below.
            val taxAmount = if (!taxIsIncluded) mTotalPay * taxRate else mTotalPay * order.taxPercent / (100 + order.taxPercent)
            view?.setTaxesTexts(order.taxTitle, getFormattedPrice(taxAmount), order.taxPercent)
        }

        if(!taxIsIncluded) {
            mTotalPay += mTotalPay * taxRate
        }

        val formattedPayText = getFormattedPrice(mTotalPay)
        view?.setTotalPayText(formattedPayText)

        // The prices block is hidden when the total is not above 0.
        view?.setPricesBlockVisibile(mTotalPay > 0)
        if (mAllowPurchaseWithZeroPrice) {
            view?.updatePaymentSolutionsSpinner(mTotalPay > 0)
        }
    }

    private fun getFormattedPrice(price: Double): String {
        // Locale.US keeps '.' as the decimal separator: 21.2 with currency "EUR" becomes "21.20
        // EUR".
        return String.format(Locale.US, "%.2f %s", price, mCurrency)
    }

    /**
     * Called after the cart update succeeds, and again from onUserAuthorized after a login
     * prompted here.
     */
    private fun checkFieldsAndOpenFinishFragment() {
        if(!isViewAttached) return
        val userNotAuthorized = !UserToken.isAuthorized()
        if (userNotAuthorized || !userHasAllObligatoryFields()) {
            mAutoCompleteProcessing = true
            view?.showLoginDialog(userNotAuthorized)
        } else {
            // An unsaved location must exist on the server before the finish screen gets its
            // address.
            if (mCurrentDeliveryLocation != null && mCurrentDeliveryLocation!!.id == 0L) {
                createLocationAndFinish()
            } else {
                openFinishFragment()
            }
        }
    }

    private fun openFinishFragment() {
        view?.openFinishFragment(if (mCurrentDeliveryLocation != null) mCurrentDeliveryLocation!!.address else null)
    }

    /**
     * The checks run in order: drop-downs, points balance, required discount, delivery type, text
     * fields. The first one that fails stops the checkout with its own alert.
     */
    private fun processOrder() {
        view?.let { if (!it.validateDropDowns(isDeliveryType)) return }

        if (view?.currentPaymentSolution == "points") {
            val availablePoints = availablePointsCount
            // The whole-number balance is compared with the total, tax included.
            if (availablePoints < mTotalPay) {
                view?.showLackOfPointsDialog(availablePoints)
                return
            }
        }

        if (mDiscountIsObligatory && mSelectedDiscount == null) {
            view?.showDiscountNotSelectedAlert()
            return
        }
        if (!mIsFixedAddress && mShowDelivery && mCurrentDeliveryType == null) {
            view?.showDeliveryTypeNotSelectedAlert()
            return
        }

        if (view?.validateEditTexts() == true) {
            if (mHasPrivacyPolicy) {
                // updateOrder is handed to the dialog as a callback rather than called here.
                view?.showPrivacyPolicyDialog(mPrivacyPolicyText.toString(), {updateOrder()})
            } else {
                updateOrder()
            }
        }
    }

    private fun createLocationAndFinish() {
        val spiceManager = view?.getSpiceManager()
        // On success the location returned by the server replaces the local one, so the finish
        // screen gets the saved address.
        spiceManager?.execute(CreateDeliveryLocationRequest(mCurrentDeliveryLocation), object : ErrorRequestListener<DeliveryLocation> {

            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                view?.stopProgress(false)
                view?.showError(errorResponse.error.message)
            }

            override fun onRequestSuccess(deliveryLocation: DeliveryLocation?) {
                view?.stopProgress(false)
                if(!isViewAttached) return
                mCurrentDeliveryLocation = deliveryLocation
                openFinishFragment()
            }

            override fun onNoNetwork() {
                view?.stopProgress(false)
                view?.showError(R.string.error_no_connection)
            }
        })
    }

    /**
     * initSettings must run first: it sets the currency, delivery price and fixed-address flag
     * that calcAndSetTotal in initViews reads.
     */
    override fun initOrderFromArgs(order: TakeAwayOrder) {
        mTakeAwayOrder = order

        initSettings()
        initViews()
        checkIfUserAuthorized()

    }

    private fun checkIfUserAuthorized() {
        // Reset so that logging in from this first prompt does not start the checkout by itself.
        mAutoCompleteProcessing = false
        if (!UserToken.isAuthorized()) {
            view?.showLoginDialog(true)
        } else {
            LoginUpdateUserInfo.updateUserFromServer(view?.getSpiceManager())
        }
    }

    private fun initSettings() {
        // Without gadget settings every field keeps its default.
        val settings = gadgetSettings ?: return
        mCurrency = settings.currency.code
        mAllowPurchaseWithZeroPrice = settings.isAllowPurchaseWithZeroPrice
        mIsFixedAddress = settings.isFixedAddress
        mHasPrivacyPolicy = settings.isPrivacyPolicy
        if (mHasPrivacyPolicy) {
            mPrivacyPolicyText = settings.privacyPolicyText
        }
        val obligatoryFields = settings.settingsObligatoryFields
        if (obligatoryFields != null && obligatoryFields.order != null) {
            for (item in obligatoryFields.order) {
                // Only these three values change behaviour; other obligatory entries are ignored
                // here.
                when (item.value) {
                    "delivery_type" -> mShowDelivery = true
                    "text" -> view?.showAdditionalTextBlock()
                    "discount" -> mDiscountIsObligatory = true
                }
            }
        }

        view?.initDropDowns(settings)

        // Delivery types are hidden when they are not required or the address is fixed; a fixed
        // address shows the user's stored address if one exists.
        if (!mShowDelivery || mIsFixedAddress) {
            view?.hideDeliveryTypes()
            if(mIsFixedAddress) {
                val userData = RealmUser.getUser()
                val userAddress = userData?.address
                if(userAddress != null)
                    view?.showDeliveryAddress(userAddress)
            }
        }


        var delivery: DeliveryOption? = null
        if (settings.deliveryOptions != null) {
            for (option in settings.deliveryOptions) {
                if (option.name == "delivery") {
                    delivery = option
                    break
                }
            }
        }

        if (delivery != null) {
            mDeliveryPrice = delivery.price
        }

        //check discounts
        initAdditionalDiscounts()


        view?.initAndShowCustomFields(settings)

        view?.initPaymentSolutions(settings)
    }


    /**
     * copyFromRealm gives unmanaged copies of the discounts, and the chooser appears only when the
     * gadget has at least one.
     */
    private fun initAdditionalDiscounts() {
        val gadget = getRealmGadget()
        gadget?.discounts?.let {
            if (!it.isEmpty()) {
                mAdditionalDiscounts = view?.getRealmInstance()?.copyFromRealm(it)
                view?.showAdditionalDiscountsChooser()
            }
        }
    }

    private val isDeliveryType: Boolean
        get() = mIsFixedAddress || "delivery" == mCurrentDeliveryType

    /**
     * Reads the current presenter state and view values at call time, so it must be called when
     * the order is submitted.
     */
    private fun createCartEntity(): TakeAwayUpdateCartEntity {
        val entity = TakeAwayUpdateCartEntity()
        val cart = entity.cart
        val isDeliveryType = isDeliveryType

        // The delivery type is sent only when it is required, and the location only for delivery
        // orders.
        if (mShowDelivery) {
            cart.deliveryType = mCurrentDeliveryType
            if (isDeliveryType) {
                cart.deliveryLocation = mCurrentDeliveryLocation
            }
        }
        cart.options = view?.getDropDownsValues(isDeliveryType)
        cart.discountId = mSelectedDiscount?.id
        val textMessage = view?.additionalTextBlock
        if (!TextUtils.isEmpty(textMessage)) {
            cart.fromUser = textMessage
        }

        if (mTakeAwayOrder != null) {
            // Unavailable items are left out. Sized items go under sizes and the rest under
            // products, keyed by item id as a string. A repeated id keeps the last quantity.
            mTakeAwayOrder?.items?.filter {it.available}?.forEach {orderItem ->
                if (orderItem.size != null) {
                    // Each map is created only when its first entry arrives, so a category with no
                    // entries stays null.
                    if (cart.quantities.sizes == null) {
                        cart.quantities.sizes = LinkedHashMap()
                    }
                    cart.quantities.sizes[orderItem.itemId.toString()] = orderItem.quantity
                } else {
                    if (cart.quantities.products == null) {
                        cart.quantities.products = LinkedHashMap()
                    }
                    cart.quantities.products[orderItem.itemId.toString()] = orderItem.quantity
                }

                // Sub-products of all items share one map keyed by their own ids.
                orderItem.subProducts?.forEach {subProduct ->
                    if (cart.quantities.subProducts == null) {
                        cart.quantities.subProducts = LinkedHashMap()
                    }
                    cart.quantities.subProducts[subProduct.itemId.toString()] = subProduct.quantity
                }
            }
        }
        cart.customFields = view?.getCustomFieldsValues()

        return entity
    }

    override fun onDeliverySelected(deliveryType: Int, deliveryLocation: DeliveryLocation?) {
        mCurrentDeliveryLocation = deliveryLocation
        // Any type other than TYPE_PICK_UP counts as delivery; the location is stored whichever
        // type is chosen.
        if (deliveryType == TakeAwayDeliveryChooserFragment.TYPE_PICK_UP) {
            mCurrentDeliveryType = "pick_up"
            view?.setDeliveryBtnText(R.string.take_away_delivery_name_pickup)
        } else {
            mCurrentDeliveryType = "delivery"
            view?.setDeliveryBtnText(R.string.take_away_delivery_name_delivery)
        }
        calcAndSetTotal()
    }

    override fun onUserAuthorized() {
        // Continues only when the login was requested from checkFieldsAndOpenFinishFragment.
        if(mAutoCompleteProcessing)
            checkFieldsAndOpenFinishFragment()
    }

    override fun onContinueButtonPressed() {
        processOrder()
    }

    override fun onDiscountSelected(discount: Discount?) {
        mSelectedDiscount = discount
        calcAndSetTotal()
    }

    override fun onOptionsValuesChanged() {
        calcAndSetTotal()
    }



    override fun onChooseDeliveryPressed() {
        if(view != null)
            view!!.startDeliveryChooserFragment(mCurrentDeliveryType, mCurrentDeliveryLocation)
    }

    override fun onChooseDiscountPressed() {
        // Nothing opens when the gadget had no discounts.
        if(mAdditionalDiscounts != null)
            view?.openDiscountsChooser(mAdditionalDiscounts!!)
    }

    private fun updateOrder() {
        view?.startProgress()
        val spiceManager = view?.singleThreadSpiceManager
        // The cart is sent on the single-thread manager; only success moves on to the login and
        // field check.
        spiceManager?.execute(TakeAwayUpdateCartItemsRequest(gadgetId, createCartEntity()), object : ErrorRequestListener<Void> {
            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                view?.stopProgress(false)
                view?.showError(errorResponse.error.message)
            }

            override fun onRequestSuccess(result: Void?) {
                view?.stopProgress(false)
                checkFieldsAndOpenFinishFragment()
            }

            override fun onNoNetwork() {
                view?.stopProgress(false)
                view?.showError(R.string.error_no_connection)
            }
        })
    }

    override fun viewIsReady() {}
}
