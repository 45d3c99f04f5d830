/*
 * Maps the event's attends answer: the JSON array under "attends" becomes a list of guest
 * statuses, and participants holds the count the server reports.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * All attends of an event (events/{id}/attends.json) and the number of participants.
 */
public class EventsAllAttendsResponse {

    /**
     * Starts as an empty list, so the getter returns an empty list, not null, when the answer has
     * no attends key.
     */
    @SerializedName("attends")
    private EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList eventsCheckGuestStatusResponseList =
            new EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList();
    private int participants;

    public EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList getEventsCheckGuestStatusResponseList() {
        return eventsCheckGuestStatusResponseList;
    }

    public int getParticipants() {
        return participants;
    }
}
