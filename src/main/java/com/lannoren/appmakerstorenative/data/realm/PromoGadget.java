package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A shop gadget shown in a promo gadget.
 */
public class PromoGadget extends RealmObject {

    /**
     * Not a primary key, so the same id may appear in several rows.
     */
    private long id;

    public long getId() {
        return id;
    }
}
