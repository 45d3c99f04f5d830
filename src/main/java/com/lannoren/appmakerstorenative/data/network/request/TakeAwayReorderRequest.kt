package com.lannoren.appmakerstorenative.data.network.request

import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Puts the products of a past order into the cart again; answers the cart.
 */
class TakeAwayReorderRequest(val gadgetId: Long, val orderId: Long) : BaseRetrofitRequest<TakeAwayOrder>() {

    override fun loadDataFromNetwork(): TakeAwayOrder? {
        val body = JsonObject()
        // The token goes in the JSON body here; a null token is stored as JSON null.
        body.addProperty("api_session_token", UserToken.getStaticToken())
        return service?.takeAwayReorder(gadgetId, orderId, body)
    }
}
