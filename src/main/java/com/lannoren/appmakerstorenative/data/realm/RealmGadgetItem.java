package com.lannoren.appmakerstorenative.data.realm;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An item of a gadget in its generic form, for gadgets of every key.
 */
public class RealmGadgetItem extends RealmObject implements RealmItem {

    /**
     * Keyed by item id alone, so equal ids in different gadgets share one row.
     */
    @PrimaryKey
    private long id;

    private long gadgetId;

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

    @Override
    public void deleteCascade() {
        // A generic item links to no other rows.
    }
}
