package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Whether an event of an events gadget is still new to the user (shown with a "new" mark).
 */
public class EventStatus extends RealmObject {

    /**
     * Keyed by event id alone, so the same id in two gadgets shares one row.
     */
    @PrimaryKey
    private long id;

    private long gadgetId;

    private boolean isNew;

    /**
     * Realm needs this no-arg constructor.
     */
    public EventStatus() {
    }

    public EventStatus(long id, long gadgetId, boolean isNew) {
        this.id = id;
        this.gadgetId = gadgetId;
        this.isNew = isNew;
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
