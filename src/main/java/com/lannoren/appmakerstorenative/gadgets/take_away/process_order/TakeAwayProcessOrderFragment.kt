/*
 * Acts as the passive view of TakeAwayProcessOrderPresenter: button clicks are forwarded to it,
 * and it calls back the setters and queries below. Drop-down and custom-field rows are built from
 * GadgetSettings and kept in mDropDowns and mCustomFields. Each drop-down spinner puts a hint at
 * position 0, so option i sits at position i + 1. onActivityCreated attaches the presenter, calls
 * viewIsReady, then passes the order argument. onDestroyView detaches it. Discount and delivery
 * choices come back through onActivityResult and onDeliveryChosen.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.data.realm.TakeAwayDropDown
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.finish.TakeAwayFinishFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import java.util.Locale

/**
 * The checkout: delivery or pick-up, drop-downs, a message, custom fields, payment solution, extra
 * discount and the totals; Continue saves the choices in the cart and, once the user may order,
 * opens the finish screen.
 */
class TakeAwayProcessOrderFragment : TakeAwayBaseFragment(), TakeAwayProcessOrderView,
        TakeAwayDeliveryChooserFragment.DeliveryChooserListener {

    companion object {
        /**
         * Tag under which this fragment can be found in a fragment manager.
         */
        const val TAG = "tag_fragment_process_order"
        private const val ARG_ORDER = "arg_order"

        fun newInstance(gadgetId: Long, order: TakeAwayOrder): TakeAwayProcessOrderFragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_ORDER, order)
            val fragment = TakeAwayProcessOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * optionIds and optionPrices follow the option order. Spinner position p > 0 selects index p −
     * 1. isShownFor tells whether the row applies to delivery (true) or pick-up (false).
     */
    private class DropDown(val id: Long, val container: View, val spinner: Spinner, val optionIds: List<Long>,
                           val optionPrices: List<Float>, val isShownFor: (Boolean) -> Boolean)

    /**
     * One typed field. isRequired is checked by validateEditTexts.
     */
    private class CustomField(val id: Long, val isRequired: Boolean, val editText: EditText)

    /**
     * Created with the fragment and kept across view re-creation. Only the view attachment follows
     * the view's lifecycle.
     */
    private val mPresenter: TakeAwayProcessOrderMvpPresenter = TakeAwayProcessOrderPresenter()
    private val mDropDowns = ArrayList<DropDown>()
    private val mCustomFields = ArrayList<CustomField>()
    /**
     * The full list from the settings. It is never empty once initPaymentSolutions has run.
     */
    private var mPaymentSolutions: List<String> = emptyList()
    /**
     * Whatever the spinner currently shows, index for index. currentPaymentSolution relies on this
     * alignment.
     */
    private var mShownPaymentSolutions: List<String> = emptyList()

    /**
     * Set in onCreateView. Any view method called before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View

    private fun text(id: Int) = root.findViewById<TextView>(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_gadget_take_away_process_order, container, false)
        root.findViewById<View>(R.id.btnChooseDelivery).setOnClickListener { mPresenter.onChooseDeliveryPressed() }
        root.findViewById<View>(R.id.btnChooseDiscount).setOnClickListener { mPresenter.onChooseDiscountPressed() }
        root.findViewById<View>(R.id.btnContinue).setOnClickListener { mPresenter.onContinueButtonPressed() }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.take_away_checkout))
        mPresenter.attachView(this)
        // viewIsReady runs after attachView, and before initOrderFromArgs, which runs only when an
        // order argument was given.
        mPresenter.viewIsReady()
        arguments?.getParcelable<TakeAwayOrder>(ARG_ORDER)?.let { mPresenter.initOrderFromArgs(it) }
    }

    override fun onResume() {
        super.onResume()
        // back from the profile: a checkout waiting for the user goes on
        if (UserToken.isAuthorized()) mPresenter.onUserAuthorized()
    }

    override fun onDestroyView() {
        // Detached before the view is torn down, so the presenter stops calling into views that
        // are going away.
        mPresenter.detachView()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser (any result other than RESULT_OK) leaves the previous discount and
        // button text as they were.
        if (requestCode == TakeAwayDiscountChooserFragment.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val discount = data?.getParcelableExtra<Discount>(TakeAwayDiscountChooserFragment.ARG_DISCOUNT)
            // A null discount leaves the button text empty.
            root.findViewById<Button>(R.id.btnChooseDiscount).text = discount?.name
            mPresenter.onDiscountSelected(discount)
        }
    }

    override fun onDeliveryChosen(intent: Intent?) {
        intent ?: return
        // A missing type extra arrives as 0.
        mPresenter.onDeliverySelected(intent.getIntExtra(TakeAwayDeliveryChooserFragment.ARG_DELIVERY_TYPE, 0),
                intent.getParcelableExtra(TakeAwayDeliveryChooserFragment.ARG_LOCATION))
        val location = intent.getParcelableExtra<DeliveryLocation>(TakeAwayDeliveryChooserFragment.ARG_LOCATION)
        // A pick-up intent has no location, so the address row is hidden.
        showTextOrHide(R.id.tvDeliveryAddress, location?.address)
    }

    private fun showTextOrHide(id: Int, value: String?) {
        val view = text(id)
        view.text = value
        // Only null hides the view. Any string, even an empty one, shows it, so the setters below
        // that always pass a formatted string always show their row.
        view.visibility = if (value == null) View.GONE else View.VISIBLE
    }

    override fun startDeliveryChooserFragment(deliveryType: String?, deliveryLocation: DeliveryLocation?) {
        // The current type and location preset the dialog's choices.
        TakeAwayDeliveryChooserFragment.newInstance(deliveryType, deliveryLocation)
                .show(fragmentManager, TakeAwayDeliveryChooserFragment::class.java.name)
    }

    override val additionalTextBlock: String
        get() {
            val editText = root.findViewById<EditText>(R.id.etAdditionalText)
            // While the field is hidden this returns an empty string, even if text was typed into
            // it earlier.
            return if (editText.visibility == View.VISIBLE) editText.text.toString() else ""
        }

    override fun showAdditionalTextBlock() {
        root.findViewById<View>(R.id.etAdditionalText).visibility = View.VISIBLE
    }

    override fun openDiscountsChooser(discounts: List<Discount>) {
        // The chooser fragment is created only to borrow its arguments. The ThemedActivity started
        // here returns its result to onActivityResult under REQUEST_CODE.
        val args = TakeAwayDiscountChooserFragment.newInstance(ArrayList(discounts)).arguments!!
        startActivityForResult(ThemedActivity.getStartIntent(activity!!, TakeAwayDiscountChooserFragment::class.java.name, args),
                TakeAwayDiscountChooserFragment.REQUEST_CODE)
    }

    override fun showAdditionalDiscountsChooser() {
        root.findViewById<View>(R.id.btnChooseDiscount).visibility = View.VISIBLE
    }

    override fun setAdditionalDiscountVisible(visible: Boolean) {
        text(R.id.tvAdditionalDiscount).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setAdditionalDiscountText(discountValue: String) {
        text(R.id.tvAdditionalDiscount).text = getString(R.string.take_away_additional_discount_value, discountValue)
    }

    override val currentPaymentSolution: String
        get() = mShownPaymentSolutions.getOrNull(root.findViewById<Spinner>(R.id.spPaymentSolutions).selectedItemPosition) ?: ""

    override fun hideDeliveryTypes() {
        root.findViewById<View>(R.id.btnChooseDelivery).visibility = View.GONE
    }

    override fun setPricesBlockVisibile(show: Boolean) {
        root.findViewById<View>(R.id.llPrices).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setDeliveryBtnText(resId: Int) {
        root.findViewById<Button>(R.id.btnChooseDelivery).setText(resId)
    }

    override fun setDiscountText(totalDiscountWithCurrency: String) {
        showTextOrHide(R.id.tvDiscount, getString(R.string.take_away_discount_value, totalDiscountWithCurrency))
    }

    override fun setTotalPayText(totalPriceWithText: String) {
        text(R.id.tvTotalPay).text = getString(R.string.take_away_total, totalPriceWithText)
    }

    override fun setOrderTotalText(totalOrderWithCurrency: String) {
        text(R.id.tvOrderTotal).text = getString(R.string.take_away_order_total, totalOrderWithCurrency)
    }

    override fun setDeliveryPriceText(deliveryPrice: String) {
        showTextOrHide(R.id.tvDeliveryPrice, getString(R.string.take_away_delivery_price, deliveryPrice))
    }

    override fun setTaxesTexts(taxTitle: String?, taxAmount: String, taxPercent: Float) {
        // The title falls back to the generic tax string. %% prints a literal percent sign after
        // the formatted percent.
        showTextOrHide(R.id.tvTaxes, String.format(Locale.getDefault(), "%s (%s%%): %s",
                taxTitle ?: getString(R.string.take_away_tax), TakeAwayCartFragment.formatPercent(taxPercent), taxAmount))
    }

    override fun showDiscountNotSelectedAlert() = alert(getString(R.string.take_away_choose_discount))

    override fun showDeliveryTypeNotSelectedAlert() = alert(getString(R.string.take_away_choose_delivery_type))

    override fun showLackOfPointsDialog(availablePoints: Int) = alert(getString(R.string.take_away_lack_of_points, availablePoints))

    private fun alert(message: String) {
        // A plain OK dialog used by the three alert methods above.
        AlertDialog.Builder(activity!!).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showLoginDialog(goToLogin: Boolean) {
        // goToLogin picks the message. Either way the positive button opens the profile screen,
        // and cancel just closes the dialog.
        AlertDialog.Builder(activity!!)
                .setMessage(if (goToLogin) R.string.take_away_login_to_order else R.string.take_away_fill_obligatory_fields)
                .setPositiveButton(R.string.take_away_open_profile) { _, _ ->
                    startActivity(ThemedActivity.getStartIntent(activity!!, LoginProfileMenuFragment::class.java.name, Bundle()))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    override fun showPrivacyPolicyDialog(privacyPolicyText: String, okUnit: () -> Unit) {
        AlertDialog.Builder(activity!!)
                .setTitle(R.string.take_away_privacy_policy)
                .setMessage(privacyPolicyText)
                .setPositiveButton(R.string.take_away_accept) { _, _ -> okUnit() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    override fun showDeliveryAddress(delivery: String) {
        showTextOrHide(R.id.tvDeliveryAddress, delivery)
    }

    override fun initDropDowns(settings: GadgetSettings) {
        val container = root.findViewById<LinearLayout>(R.id.llDropDowns)
        // Old rows and entries are cleared first, so calling this again rebuilds the list instead
        // of adding duplicates.
        container.removeAllViews()
        mDropDowns.clear()
        settings.dropDowns?.forEach { dropDown ->
            val row = LayoutInflater.from(activity).inflate(R.layout.fragment_gadget_take_away_drop_down, container, false)
            row.findViewById<TextView>(R.id.tvTitle).text = dropDown.title
            val spinner = row.findViewById<Spinner>(R.id.spinner)
            val options = dropDown.options ?: emptyList<TakeAwayDropDown.Option>()
            val names = listOf(getString(R.string.take_away_choose_option_hint)) + options.map {
                // Example: name "Large", price 2 and currency "EUR" give "Large (+2.00 EUR)". Free
                // options show just their name.
                if (it.price > 0) "${it.name} (+${String.format(Locale.getDefault(), "%.2f", it.price)} $currency)" else it.name
            }
            spinner.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, names)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Any change of selection asks the presenter to recompute, since option prices
                    // can change the totals.
                    mPresenter.onOptionsValuesChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            container.addView(row)
            // Wrapped in a lambda so the row keeps only this test, evaluated each time for the
            // mode passed in.
            val isShownFor: (Boolean) -> Boolean = { isDelivery -> dropDown.isShownFor(isDelivery) }
            mDropDowns.add(DropDown(dropDown.id, row, spinner, options.map { it.id }, options.map { it.price }, isShownFor))
        }
    }

    /**
     * Hides rows that do not apply to the mode, and sums the prices of the options chosen in the
     * shown rows. Example: shown rows at positions 2 and 0, where the first has prices [1.0, 2.5],
     * give 2.5.
     */
    override fun updateDropDownsAndGetAmount(isDelivery: Boolean): Double {
        var amount = 0.0
        mDropDowns.forEach { dropDown ->
            val shown = dropDown.isShownFor(isDelivery)
            dropDown.container.visibility = if (shown) View.VISIBLE else View.GONE
            val position = dropDown.spinner.selectedItemPosition
            if (shown && position > 0) amount += dropDown.optionPrices[position - 1]
        }
        return amount
    }

    override fun getDropDownsValues(isDelivery: Boolean): Map<Long, Long> {
        // Keeps row order. Maps drop-down id to option id, and skips hidden rows and rows still on
        // the hint.
        val values = LinkedHashMap<Long, Long>()
        mDropDowns.filter { it.isShownFor(isDelivery) && it.spinner.selectedItemPosition > 0 }.forEach {
            values[it.id] = it.optionIds[it.spinner.selectedItemPosition - 1]
        }
        return values
    }

    override fun validateDropDowns(isDelivery: Boolean): Boolean {
        // Every shown row must have a real option. Hidden rows are ignored, and one error is shown
        // however many rows fail.
        val valid = mDropDowns.none { it.isShownFor(isDelivery) && it.spinner.selectedItemPosition <= 0 }
        if (!valid) showError(R.string.take_away_choose_option)
        return valid
    }

    override fun initAndShowCustomFields(settings: GadgetSettings) {
        val container = root.findViewById<LinearLayout>(R.id.llCustomFields)
        container.removeAllViews()
        mCustomFields.clear()
        settings.customFields?.forEach { field ->
            val editText = EditText(activity)
            editText.hint = field.title
            container.addView(editText)
            mCustomFields.add(CustomField(field.id, field.isRequired, editText))
        }
    }

    override fun validateEditTexts(): Boolean {
        var valid = true
        // Marks every blank required field, not just the first one. Whitespace-only text counts as
        // blank.
        mCustomFields.filter { it.isRequired && it.editText.text.isBlank() }.forEach {
            it.editText.error = getString(R.string.formvalidations_empty)
            valid = false
        }
        return valid
    }

    override fun getCustomFieldsValues(): Map<Long, String>? {
        val values = LinkedHashMap<Long, String>()
        mCustomFields.filter { it.editText.text.isNotBlank() }.forEach { values[it.id] = it.editText.text.toString() }
        // Returns null rather than an empty map when no field holds text.
        return if (values.isEmpty()) null else values
    }

    override fun initPaymentSolutions(settings: GadgetSettings) {
        // Null values are dropped. A missing or empty list falls back to cash only.
        mPaymentSolutions = settings.paymentSolutions?.map { it.value }?.filterNotNull()?.ifEmpty { null } ?: listOf("cash")
        showPaymentSolutions(mPaymentSolutions)
    }

    /**
     * With nothing to pay only the solutions that take no payment are offered.
     */
    override fun updatePaymentSolutionsSpinner(allAvailable: Boolean) {
        showPaymentSolutions(if (allAvailable) mPaymentSolutions else listOf("cash"))
    }

    private fun showPaymentSolutions(solutions: List<String>) {
        // Lists are compared by content. When nothing changed no new adapter is set, so the user's
        // selection survives repeated calls.
        if (solutions == mShownPaymentSolutions) return
        mShownPaymentSolutions = solutions
        root.findViewById<Spinner>(R.id.spPaymentSolutions).adapter = ArrayAdapter(activity!!,
                android.R.layout.simple_spinner_dropdown_item, solutions.map { getPaymentSolutionName(it) })
    }

    private fun getPaymentSolutionName(solution: String) = when (solution) {
        "cash" -> getString(R.string.take_away_payment_cash)
        "points" -> getString(R.string.take_away_payment_points)
        "invoice" -> getString(R.string.take_away_payment_invoice)
        else -> solution.capitalize()
    }

    override fun openFinishFragment(deliveryAddress: String?) {
        // Passes the total exactly as shown, so setTotalPayText must have run first.
        val fragment = TakeAwayFinishFragment.newInstance(gadgetId, text(R.id.tvTotalPay).text.toString(), deliveryAddress,
                currentPaymentSolution)
        // The checkout is replaced and put on the back stack, so Back returns to it.
        fragmentManager!!.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }
}
