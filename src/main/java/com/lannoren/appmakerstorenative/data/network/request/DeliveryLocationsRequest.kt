/*
 * Fetches the end user's saved delivery addresses as one list object, or returns null without a
 * call when service is absent.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * The end user's delivery addresses.
 */
class DeliveryLocationsRequest : BaseRetrofitRequest<DeliveryLocation.DeliveryLocationList>() {

    override fun loadDataFromNetwork(): DeliveryLocation.DeliveryLocationList? = service?.deliveryLocations
}
