/*
 * Fetches a single information gadget item by gadget id and item id.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

class InformationDataRequest(val gadgetId: Long, val itemId: Long)
    : BaseRetrofitRequest<RealmInformationItem>(){

    override fun loadDataFromNetwork(): RealmInformationItem? {
        // Returns null instead of throwing when service is null.
        return service?.getInformationGadgetItem(gadgetId, itemId)
    }
}
