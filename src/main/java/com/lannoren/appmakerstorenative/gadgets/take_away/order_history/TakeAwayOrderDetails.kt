/*
 * Builds a read-only screen for one past order from the fragment arguments. newInstance packs the
 * order, its currency and the resolved shop title into the bundle. onCreateView reads them back
 * and fills fixed views plus one text row per order line. The reorder button sends a reorder
 * request on the base fragment's spice manager and, on success, hands the answer to the order
 * history's openCart helper.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.order_history

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.OrdersAdapter
import com.lannoren.appmakerstorenative.adapters.SpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayReorderRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment.Companion.getBackgroundForStatus
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment.Companion.getDeletedProductsCount
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment.Companion.getStatus
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment.Companion.openCart
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import java.util.Locale

/**
 * One past order: status, date, shop, its lines, delivery and total; the button orders it again.
 */
class TakeAwayOrderDetails : TakeAwayBaseFragment() {

    companion object {
        private const val ARG_ORDER = "arg_order"
        private const val ARG_CURRENCY = "arg_currency"
        private const val ARG_GADGET_TITLE = "arg_gadget_title"

        /**
         * The shop title is resolved here from gadgets, so only the title string is stored in the
         * arguments, not the list.
         */
        fun newInstance(gadgetId: Long, order: TakeAwayOrder, currency: String, filterGadgetId: Long,
                        gadgets: ArrayList<SpinnerAdapter.SpinnerItem>?): Fragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_ORDER, order)
            args.putString(ARG_CURRENCY, currency)
            // Stored under the order history's key so that screen's filter value travels with this
            // one.
            args.putLong(TakeAwayOrderHistoryFragment.FILTER_GADGET_ARG, filterGadgetId)
            args.putString(ARG_GADGET_TITLE, OrdersAdapter.getGadgetTitle(gadgets, order))
            val fragment = TakeAwayOrderDetails()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_take_away_order_details, container, false)
        // Both non-null assertions mean the fragment must be created through newInstance. Without
        // the arguments or the order, building the view throws.
        val args = arguments!!
        val order = args.getParcelable<TakeAwayOrder>(ARG_ORDER)!!
        // Falls back to the base fragment's currency when no currency argument is present.
        val orderCurrency = args.getString(ARG_CURRENCY) ?: currency
        // An order without a status is shown as new.
        val status = order.status ?: TakeAwayOrderHistoryFragment.STATUS_NEW
        view.findViewById<TextView>(R.id.tvTitle).text =
                getString(if (applyFFG) R.string.take_away_order_number_ffg else R.string.take_away_order_number, order.id)
        view.findViewById<TextView>(R.id.tvDate).text = OrdersAdapter.formatDate(order)
        view.findViewById<TextView>(R.id.tvStatus).apply {
            text = getStatus(context, status)
            background = getBackgroundForStatus(context, status)
        }
        view.findViewById<TextView>(R.id.tvGadget).text = args.getString(ARG_GADGET_TITLE)
        val llItems = view.findViewById<LinearLayout>(R.id.llItems)
        // Adds one TextView per order line. Example: name "Tea", quantity 3, price 1.5 and
        // currency "EUR" give "Tea × 3   4.50 EUR", with the decimal separator taken from the
        // default locale.
        order.items.forEach { item ->
            val row = TextView(activity)
            row.text = String.format(Locale.getDefault(), "%s × %d   %.2f %s", item.name, item.quantity,
                    item.price * item.quantity, orderCurrency)
            llItems.addView(row)
        }
        // Pick-up shows only its label. Delivery shows the label followed by ": " and the address,
        // and listOfNotNull drops a null address so no dangling colon appears. Any other type
        // leaves the text empty.
        view.findViewById<TextView>(R.id.tvDelivery).text = when (order.deliveryType) {
            "pick_up" -> getString(R.string.take_away_delivery_name_pickup)
            "delivery" -> listOfNotNull(getString(R.string.take_away_delivery_name_delivery), order.address).joinToString(": ")
            else -> null
        }
        // The total is formatted in the order's currency, the same one used for the rows above.
        view.findViewById<TextView>(R.id.tvTotal).text = getString(R.string.take_away_total, OrdersAdapter.formatTotal(order, orderCurrency))
        view.findViewById<View>(R.id.btnReorder).setOnClickListener { reorder(order) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set here rather than in onCreateView, so it applies once the activity
        // exists.
        ActionBarUtils.setTitle(activity, getString(R.string.order_history_title))
    }

    private fun reorder(order: TakeAwayOrder) {
        // Counted from the old order before the request is sent. The count is then passed to
        // openCart along with the new order.
        val deletedProductsCount = getDeletedProductsCount(order)
        startProgress()
        mSingleThreadSpiceManager.execute(TakeAwayReorderRequest(gadgetId, order.id),
                object : BaseErrorRequestListener<TakeAwayOrder>(activity) {
                    // Runs for both success and failure. The base listener runs first, then the
                    // progress started above is stopped.
                    override fun onRequestFinished(success: Boolean) {
                        super.onRequestFinished(success)
                        stopProgress(false)
                    }

                    override fun onRequestSuccess(result: TakeAwayOrder?) {
                        super.onRequestSuccess(result)
                        // No cart is opened if the fragment was detached while the request was in
                        // flight.
                        if (isAdded) {
                            this@TakeAwayOrderDetails.openCart(result, deletedProductsCount)
                        }
                    }
                })
    }
}
