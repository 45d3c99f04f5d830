package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * Sends an attend to an event; params are the form fields ("event[attendee][email]", ...).
 */
class EventsCreateAttendeeRequest(val gadgetId: Long, val params: HashMap<String, String>) : BaseRetrofitRequest<Void>() {

    /**
     * params are passed on unchanged; their keys must already have the event[attendee][...] form.
     */
    override fun loadDataFromNetwork(): Void? = service?.eventsCreateAttendee(gadgetId, params)
}
