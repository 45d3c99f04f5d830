/*
 * Shows the cart that TakeAwayCartPresenter builds. The fragment finds its views in onCreateView,
 * attaches itself to the presenter in onActivityCreated and asks it to load. From then on the
 * presenter drives the screen through the TakeAwayCartView calls here: adapter setup and updates,
 * the tax and total lines, the badge count, the unavailable-products dialog and the move to the
 * order-processing screen. Taps go back to the presenter as onContinuePressed and as the dialog's
 * two answers. The presenter is detached in onDestroyView, which pairs with the attach.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import java.util.Locale

/**
 * The cart: its rows, tax and total, and Continue to the checkout.
 */
class TakeAwayCartFragment : TakeAwayBaseFragment(), TakeAwayCartView {

    /**
     * Created with the fragment, so it outlives view re-creation. Views are attached to it and
     * detached from it around each view's lifetime.
     */
    private val mPresenter: TakeAwayCartMvpPresenter = TakeAwayCartPresenter()
    /**
     * Null until the presenter calls initAdapter. Until then, updateAdapterData and
     * updateAdapterDataAfterRemoval do nothing because of the safe calls.
     */
    private var mAdapter: CartAdapter? = null

    private lateinit var rvCart: RecyclerView
    private lateinit var tvEmpty: View
    private lateinit var llPrices: View
    private lateinit var tvTaxes: TextView
    private lateinit var tvTotal: TextView
    private lateinit var btnContinue: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_take_away_cart, container, false)
        rvCart = view.findViewById(R.id.rvCart)
        tvEmpty = view.findViewById(R.id.tvEmpty)
        llPrices = view.findViewById(R.id.llPrices)
        tvTaxes = view.findViewById(R.id.tvTaxes)
        tvTotal = view.findViewById(R.id.tvTotal)
        btnContinue = view.findViewById(R.id.btnContinue)
        rvCart.layoutManager = LinearLayoutManager(activity)
        btnContinue.setOnClickListener { mPresenter.onContinuePressed() }
        return view
    }

    /**
     * The view must be attached before viewIsReady, because the presenter answers that call by
     * calling back into this view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(if (applyFFG) R.string.take_away_cart_ffg else R.string.take_away_cart))
        mPresenter.attachView(this)
        mPresenter.viewIsReady()
    }

    /**
     * The presenter is told before the base class pauses.
     */
    override fun onPause() {
        mPresenter.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mPresenter.detachView()
        super.onDestroyView()
    }

    /**
     * On empty data the prices block is hidden here, but it is never shown here. Showing it is
     * left to setPricesBlockVisibile.
     */
    override fun stopProgress(isEmptyData: Boolean) {
        super.stopProgress(isEmptyData)
        tvEmpty.visibility = if (isEmptyData) View.VISIBLE else View.GONE
        rvCart.visibility = if (isEmptyData) View.GONE else View.VISIBLE
        btnContinue.visibility = if (isEmptyData) View.GONE else View.VISIBLE
        if (isEmptyData) llPrices.visibility = View.GONE
    }

    override fun initAdapter(cartItems: List<CartAdapter.CartItem>, callback: CartAdapter.CartCallback) {
        // Needs the fragment to be attached to an activity, since activity is force-unwrapped. The
        // currency comes from the base fragment.
        mAdapter = CartAdapter(activity!!, currency, cartItems, callback)
        rvCart.adapter = mAdapter
    }

    override fun updateAdapterData(cartItems: List<CartAdapter.CartItem>) {
        mAdapter?.setItems(cartItems)
    }

    /**
     * Only the removal at index is animated. The list passed in is not handed to the adapter here.
     */
    override fun updateAdapterDataAfterRemoval(cartItems: List<CartAdapter.CartItem>, index: Int) {
        mAdapter?.notifyItemRemoved(index)
    }

    override fun setPricesBlockVisibile(show: Boolean) {
        llPrices.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The badge is updated only when the host is a TakeAwayActivity. Under any other host this
     * does nothing.
     */
    override fun setBottomBarBadgeCount(totalItemsCount: Int) {
        (activity as? TakeAwayActivity)?.updateBottomBarBadge(totalItemsCount)
    }

    /**
     * A null title falls back to the default tax label, and "%%" prints a literal percent sign.
     * For example, percent 7.5 and amount 3.456 give "<label> (7.5%): 3.46 <currency>". Percent
     * 10.0 gives "(10%)".
     */
    override fun setTaxes(taxTitle: String?, taxPercent: Float, taxAmount: Double) {
        tvTaxes.visibility = View.VISIBLE
        tvTaxes.text = String.format(Locale.getDefault(), "%s (%s%%): %.2f %s", taxTitle ?: getString(R.string.take_away_tax),
                formatPercent(taxPercent), taxAmount, currency)
    }

    override fun setTotalAmount(totalWithTax: Double) {
        // The amount is rounded to two decimals in the default locale, then placed into the
        // take_away_total string.
        tvTotal.text = getString(R.string.take_away_total, String.format(Locale.getDefault(), "%.2f %s", totalWithTax, currency))
    }

    /**
     * Each button only forwards the choice to the presenter, which decides what happens next.
     */
    override fun showUnavailableProductsRemovalDialog() {
        AlertDialog.Builder(activity!!)
                .setMessage(R.string.some_products_are_not_available_anymore)
                .setPositiveButton(R.string.take_away_delete_and_continue) { _, _ -> mPresenter.onDeleteAndContinuePressed() }
                .setNegativeButton(R.string.take_away_continue) { _, _ -> mPresenter.onContinueWithoutDeletePressed() }
                .show()
    }

    /**
     * The cart is replaced in R.id.container and the transaction is put on the back stack, so Back
     * returns to the cart.
     */
    override fun openProcessOrderFragment(order: TakeAwayOrder) {
        fragmentManager!!.beginTransaction()
                .replace(R.id.container, TakeAwayProcessOrderFragment.newInstance(gadgetId, order), TakeAwayProcessOrderFragment.TAG)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Compares the float with its truncated long value. 7.5 truncates to 7, the two differ, and
     * the float text is kept.
     */
    companion object {
        /**
         * 10 for 10.0, 7.5 for 7.5.
         */
        fun formatPercent(percent: Float) =
                if (percent == percent.toLong().toFloat()) percent.toLong().toString() else percent.toString()
    }
}
