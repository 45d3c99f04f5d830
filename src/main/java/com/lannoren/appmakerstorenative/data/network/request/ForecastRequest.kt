/*
 * Passes the coordinates and locale as strings straight to the forecast call; any of them may be
 * null and is forwarded unchanged.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem

/**
 * The ten days' forecast at a place.
 */
class ForecastRequest(val latitude: String?, val longitude: String?, val locale: String?) : BaseRetrofitRequest<ForecastItem>() {

    override fun loadDataFromNetwork(): ForecastItem? = service?.getForecastItem(latitude, longitude, locale)
}
