/*
 * Loads the videos of one Aparat channel for a gadget as a single wrapper; with no service,
 * nothing is sent and null is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.gadget_item.RealmAparatItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * The constructor takes the channel id first, the reverse of the service call's order.
 */
class AparatVideosRequest(val channelId: Long, val gadgetId: Long)
    : BaseRetrofitRequest<RealmAparatItem.RealmAparatItemsWrapper>() {

    override fun loadDataFromNetwork(): RealmAparatItem.RealmAparatItemsWrapper? {
        // The API takes the gadget id first.
        return service?.getAparatVideos(gadgetId, channelId)
    }
}
