/*
 * Fetches the tab items of a take-away gadget; when service is absent, no call is made and null is
 * returned.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems

class TakeAwayTabsItemsRequest(val gadgetId: Long) : BaseRetrofitRequest<TakeAwayTabsGadgetItems>() {

    override fun loadDataFromNetwork(): TakeAwayTabsGadgetItems? {
        return service?.getTakeAwayTabsItems(gadgetId)
    }
}
