/*
 * Steps through a category's products one at a time; isNext becomes the direction word the service
 * expects.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * The product after (or before) itemId in its category.
 */
class TakeAwayNextItemRequest(val gadgetId: Long, val itemId: Long, val isNext: Boolean)
    : BaseRetrofitRequest<RealmTakeAwayItem>() {

    override fun loadDataFromNetwork(): RealmTakeAwayItem? {
        // isNext true sends "next", and false sends "prev".
        return service?.getTakeAwayNextItem(gadgetId, itemId, if (isNext) "next" else "prev")
    }
}
