/*
 * Shows the total, address and payment solution passed in by newInstance, and sends the order when
 * Place order is tapped. Solutions outside OWN_SOLUTIONS send no request here and open
 * TakeAwayPaymentFragment instead. For the others, a TakeAwayPlaceOrderRequest goes out on the
 * fragment's single-thread spice manager, with progress shown and the button disabled. On success
 * the local cart is replaced by an empty order and Done appears, which opens the history section.
 * On failure or without network, the button is enabled again and the error is shown.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.finish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayPlaceOrderRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.TakeAwayPaymentFragment
import com.lannoren.appmakerstorenative.managers.CartController
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The last checkout step: what is ordered, where it goes and how it is paid; Place order sends it
 * (a payment provider's solution goes to the payment screen), then the cart is empty.
 */
class TakeAwayFinishFragment : TakeAwayBaseFragment() {

    companion object {
        private const val ARG_TOTAL = "arg_total"
        private const val ARG_ADDRESS = "arg_address"
        private const val ARG_PAYMENT_SOLUTION = "arg_payment_solution"
        /** The solutions paid on delivery or by the shop's own means (TakeAwayPlaceOrderRequest). */
        private val OWN_SOLUTIONS = listOf("cash", "points", "invoice")

        fun newInstance(gadgetId: Long, total: String, address: String?, paymentSolution: String): TakeAwayFinishFragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putString(ARG_TOTAL, total)
            // A null address is stored as is, and onCreateView then hides the address line.
            args.putString(ARG_ADDRESS, address)
            args.putString(ARG_PAYMENT_SOLUTION, paymentSolution)
            val fragment = TakeAwayFinishFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var btnPlaceOrder: View
    private lateinit var tvResult: TextView
    private lateinit var btnDone: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_take_away_finish, container, false)
        // The fragment must be created through newInstance. Without arguments this throws.
        val args = arguments!!
        view.findViewById<TextView>(R.id.tvTotal).text = args.getString(ARG_TOTAL)
        val address = args.getString(ARG_ADDRESS)
        view.findViewById<TextView>(R.id.tvAddress).apply {
            text = address
            visibility = if (address == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tvPaymentSolution).text = args.getString(ARG_PAYMENT_SOLUTION)
        btnPlaceOrder = view.findViewById(R.id.btnPlaceOrder)
        tvResult = view.findViewById(R.id.tvResult)
        btnDone = view.findViewById(R.id.btnDone)
        // The solution is read again at tap time. A missing one is treated as "cash".
        btnPlaceOrder.setOnClickListener { placeOrder(args.getString(ARG_PAYMENT_SOLUTION) ?: "cash") }
        // Only works when the host activity implements BottomBarInteractionListener. Otherwise the
        // tap does nothing.
        btnDone.setOnClickListener { (activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnHistory) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.take_away_checkout))
    }

    private fun placeOrder(paymentSolution: String) {
        // The payment screen takes over placing the order, so no progress is started and the
        // button stays enabled here.
        if (paymentSolution !in OWN_SOLUTIONS) {
            openChildFragment(TakeAwayPaymentFragment.newInstance(gadgetId, paymentSolution), true)
            return
        }
        startProgress()
        // Disabled so a second tap cannot send another order while this one is pending.
        btnPlaceOrder.isEnabled = false
        mSingleThreadSpiceManager.execute(TakeAwayPlaceOrderRequest(gadgetId, paymentSolution), object : ErrorRequestListener<ErrorResponse> {
            override fun onRequestSuccess(result: ErrorResponse?) {
                // The answer can arrive after the fragment is detached. Its views and realm are
                // then not touched.
                if (!isAdded) return
                stopProgress(false)
                // the server's cart is empty now
                CartController.updateCart(TakeAwayOrder(), realm, gadgetId)
                btnPlaceOrder.visibility = View.GONE
                tvResult.visibility = View.VISIBLE
                btnDone.visibility = View.VISIBLE
            }

            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                if (!isAdded) return
                stopProgress(false)
                // Re-enabled so the user can retry the same order.
                btnPlaceOrder.isEnabled = true
                showError(errorResponse.error.message)
            }

            override fun onNoNetwork() {
                if (!isAdded) return
                stopProgress(false)
                btnPlaceOrder.isEnabled = true
                showError(R.string.error_no_connection)
            }
        })
    }
}
