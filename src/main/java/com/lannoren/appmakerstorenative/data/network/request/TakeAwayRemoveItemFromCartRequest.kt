package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Removes a whole cart line (itemType "products", "sizes" or "sub_products"); the answer's body is
 * not needed.
 */
class TakeAwayRemoveItemFromCartRequest(val gadgetId: Long, val itemType: String, val itemId: Long)
    : BaseRetrofitRequest<Void>() {

    override fun loadDataFromNetwork(): Void? {
        service?.takeAwayRemoveItemFromCart(gadgetId, itemType, itemId, UserToken.getStaticToken())
        // The answer is dropped: the result is null both when the call ran and when no service is
        // set.
        return null
    }
}
