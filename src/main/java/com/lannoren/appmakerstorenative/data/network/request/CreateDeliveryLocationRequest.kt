/*
 * Posts a new delivery address wrapped under the key location, serialized with the Gson held by
 * GadgetDeserializer.GsonInstance.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.network.GadgetDeserializer

/**
 * Saves a new delivery address of the end user; answers it with its id.
 */
class CreateDeliveryLocationRequest(val location: DeliveryLocation?) : BaseRetrofitRequest<DeliveryLocation>() {

    override fun loadDataFromNetwork(): DeliveryLocation? {
        val body = JsonObject()
        // A null location is written as a JSON null under location, since toJsonTree turns null
        // into JsonNull.
        body.add("location", GadgetDeserializer.GsonInstance.gson.toJsonTree(location, DeliveryLocation::class.java))
        return service?.createDeliveryLocation(body)
    }
}
