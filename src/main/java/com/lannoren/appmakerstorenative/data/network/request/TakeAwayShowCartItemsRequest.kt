/*
 * Loads the current cart of a take-away gadget as a TakeAwayOrder, with the session token read
 * from UserToken when the request runs.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

class TakeAwayShowCartItemsRequest(val gadgetId: Long) : BaseRetrofitRequest<TakeAwayOrder>() {

    override fun loadDataFromNetwork(): TakeAwayOrder? {
        return service?.takeAwayShowCartItems(gadgetId, UserToken.getStaticToken())
    }
}
