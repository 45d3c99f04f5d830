/*
 * Fetches one gadget by id and passes the optional query parameters along.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

class InformationGadgetRequest(val gadgetId: Long, val queryParams: Map<String,String?>?)
    : BaseRetrofitRequest<RealmGadget>(){

    override fun loadDataFromNetwork(): RealmGadget? {
        // Yields null, without any call, if service is null.
        return service?.getGadget(gadgetId, queryParams);
    }
}
