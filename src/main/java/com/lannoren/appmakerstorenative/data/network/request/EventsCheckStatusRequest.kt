/*
 * Queries an event's attend status for the current device. The device id is computed once from the
 * Activity and reused on every run of loadDataFromNetwork.
 */
package com.lannoren.appmakerstorenative.data.network.request

import android.app.Activity
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter

/**
 * The attends of this user (or, for a guest, of this device) to an event.
 */
class EventsCheckStatusRequest(context: Activity?, val gadgetId: Long, val eventId: Long) :
        BaseRetrofitRequest<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList>() {

    /**
     * Computed in the constructor, so the Activity is read once there and not kept by the request.
     */
    private val uuid = AndroidIdDeviceParameter.generateAndroidId(context)

    override fun loadDataFromNetwork(): EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList? =
            service?.eventsCheckGuestStatus(gadgetId, eventId, uuid)
}
