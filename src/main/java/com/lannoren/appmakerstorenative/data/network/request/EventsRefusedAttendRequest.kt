/*
 * Refuses an attend for the current device, using a device id computed once from the Activity when
 * the request is built.
 */
package com.lannoren.appmakerstorenative.data.network.request

import android.app.Activity
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter

/**
 * Refuses an attend of this user or device.
 */
class EventsRefusedAttendRequest(context: Activity?, val gadgetId: Long, val attendId: Long?) : BaseRetrofitRequest<EventsRefuseAttendResponse>() {

    /**
     * The Activity is used only here and is not stored in the request.
     */
    private val uuid = AndroidIdDeviceParameter.generateAndroidId(context)

    /**
     * attendId may be null and is passed to the service unchanged.
     */
    override fun loadDataFromNetwork(): EventsRefuseAttendResponse? =
            service?.eventsRefusedAttend(gadgetId, attendId, uuid)
}
