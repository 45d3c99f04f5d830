package com.lannoren.appmakerstorenative.data.network.request

import android.app.Activity
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter

/**
 * Every attend of an event with the number of participants; the device id marks the guest's own.
 */
class EventsAllAttendsRequest(context: Activity?, val gadgetId: Long, val eventId: Long) : BaseRetrofitRequest<EventsAllAttendsResponse>() {

    /**
     * The device id is read once, at construction, so the request keeps no reference to the
     * Activity. A null context is passed through.
     */
    private val uuid = AndroidIdDeviceParameter.generateAndroidId(context)

    override fun loadDataFromNetwork(): EventsAllAttendsResponse? =
            service?.eventsAllAttends(gadgetId, eventId, uuid)
}
