// Stand-in for the card payment providers' screen (Stripe, PayPal, Vipps, Midtrans): no payment
// provider (a billing service) can be reached here, so every payment answers unpaid and the order
// is not placed. Keeps the providers' answer types LannorenApi names.
package com.lannoren.appmakerstorenative.gadgets.take_away.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment

class TakeAwayPaymentFragment : TakeAwayBaseFragment() {

    companion object {
        private const val ARG_PAYMENT_SOLUTION = "arg_payment_solution"

        fun newInstance(gadgetId: Long, paymentSolution: String): TakeAwayPaymentFragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putString(ARG_PAYMENT_SOLUTION, paymentSolution)
            val fragment = TakeAwayPaymentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows only the not-completed message; nothing on this screen takes a payment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = TextView(activity)
        view.setText(R.string.take_away_payment_not_completed)
        return view
    }

    /** Midtrans' payment session (take_away/cart/midtrans/token.json). */
    class MidtransResponse {
        var token: String? = null
        /**
         * Gson maps the JSON key redirect_url onto this property. Both fields stay null when the
         * keys are absent.
         */
        @SerializedName("redirect_url")
        var redirectUrl: String? = null
    }

    /** Vipps' payment page (take_away/cart/purchase/vipps.json). */
    class VippsResponse {
        /**
         * Null when the answer carries no url.
         */
        var url: String? = null
    }
}
