/*
 * Sends the cart changes described by entity for a gadget; the result is Void, so it is null on
 * success too.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

class TakeAwayUpdateCartItemsRequest(val gadgetId: Long, val entity: TakeAwayUpdateCartEntity)
    : BaseRetrofitRequest<Void>() {

    override fun loadDataFromNetwork(): Void? {
        return service?.takeAwayUpdateCartItems(gadgetId, entity)
    }
}
