package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A text in a RealmList, queried as "value".
 */
public class RealmString extends RealmObject {

    private String value;

    /**
     * Realm needs this public no-argument constructor to create and copy objects.
     */
    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
