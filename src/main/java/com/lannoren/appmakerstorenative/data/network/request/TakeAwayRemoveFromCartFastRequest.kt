/*
 * Removes one unit of a product from the cart, which is identified by the session token from
 * UserToken.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Takes one piece of a product out of the cart.
 */
class TakeAwayRemoveFromCartFastRequest(val gadgetId: Long, val productId: Long)
    : BaseRetrofitRequest<TakeAwayAddToCartResponse>() {

    override fun loadDataFromNetwork(): TakeAwayAddToCartResponse? {
        // The token is read when the request runs, not when it is built, so a sign-in made in
        // between is used.
        return service?.takeAwayRemoveFromCartFast(gadgetId, productId, UserToken.getStaticToken())
    }
}
