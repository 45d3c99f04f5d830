package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The content of a promo gadget (gadgets/{id}/promo): the shop gadgets it promotes.
 */
public class RealmPromoContent extends RealmObject {

    @PrimaryKey
    private long id;

    /**
     * Null when the server sends no gadgets.
     */
    private RealmList<PromoGadget> gadgets;

    public long getId() {
        return id;
    }

    public RealmList<PromoGadget> getGadgets() {
        return gadgets;
    }
}
