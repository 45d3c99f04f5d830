package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Places the order of the cart (as last updated) with a payment solution that needs no payment
 * provider: "points" pays with the user's points, "invoice" asks for an invoice, any other is paid
 * on delivery.
 */
class TakeAwayPlaceOrderRequest(val gadgetId: Long, val paymentSolution: String) : BaseRetrofitRequest<ErrorResponse>() {

    override fun loadDataFromNetwork(): ErrorResponse? {
        val token = UserToken.getStaticToken()
        // Matched exactly: "Points" or " invoice" falls through to the pay-on-delivery branch.
        return when (paymentSolution) {
            "points" -> service?.takeAwayPointsPurchase(gadgetId, token)
            "invoice" -> service?.takeAwayRequestInvoice(gadgetId, token)
            else -> service?.takeAwayProcessOrder(gadgetId, mapOf("payment_solution" to paymentSolution,
                    "api_session_token" to (token ?: "")))
        }
    }
}
