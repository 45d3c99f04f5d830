package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A number in a RealmList (e.g. gadget ids), queried as "value".
 */
public class RealmLong extends RealmObject {

    /**
     * Queries filter on the name "value", so it must keep that name.
     */
    private long value;

    public RealmLong() {
    }

    public RealmLong(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
