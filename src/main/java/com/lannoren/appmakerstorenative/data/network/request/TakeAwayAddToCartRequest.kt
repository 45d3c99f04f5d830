package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Adds to the cart: fast (the catalogue's +, by product) or as a cart item (size, custom price,
 * sub-products).
 */
class TakeAwayAddToCartRequest(val gadgetId: Long, val entity: TakeAwayAddToCartEntity, val fast: Boolean)
    : BaseRetrofitRequest<TakeAwayAddToCartResponse>() {

    override fun loadDataFromNetwork(): TakeAwayAddToCartResponse? {
        // The current session token is set just before sending, and it overwrites any token the
        // caller put in entity.
        entity.apiSessionToken = UserToken.getStaticToken()
        // The fast route also takes the product id in its path.
        return if (fast) service?.takeAwayAddToCartFast(gadgetId, entity.productId, entity)
        else service?.takeAwayAddToCart(gadgetId, entity)
    }
}
