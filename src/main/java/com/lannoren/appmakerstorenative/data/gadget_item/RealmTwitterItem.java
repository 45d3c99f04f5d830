package com.lannoren.appmakerstorenative.data.gadget_item;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Twitter account of the gadget, by its screen name.
 */
public class RealmTwitterItem extends RealmObject implements RealmItem {

    /**
     * Primary key: an account stored again with the same id is replaced, not duplicated.
     */
    @PrimaryKey
    private long id;
    /**
     * The gadget this account belongs to, set through setGadgetId.
     */
    private long gadgetId;
    private String username;

    public long getId() {
        return id;
    }

    @Override
    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }
}
