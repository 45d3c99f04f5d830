package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A message an event shows to a group of guests (e.g. "Doors open at 18:30").
 */
public class EventGroupStatus extends RealmObject {

    /**
     * Shown as sent; null when the server leaves it out.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
