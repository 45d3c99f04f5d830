/*
 * Deletes a delivery address by id and returns the DeliveryLocation the service answers, or null
 * when service is absent.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * Removes a delivery address of the end user.
 */
class RemoveDeliveryLocationRequest(val locationId: Long) : BaseRetrofitRequest<DeliveryLocation>() {

    override fun loadDataFromNetwork(): DeliveryLocation? = service?.removeDeliveryLocation(locationId)
}
