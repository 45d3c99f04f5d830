/*
 * Stores one goods entry of a gadget as a Realm row keyed by id: a name, an HTML description, an
 * outside link and a linked Photo row. deleteCascade removes that Photo when the entry is deleted.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A goods item: name, photo, HTML description and an outside link.
 */
public class RealmGoodsItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    private Photo photo;
    private String description;
    private String link;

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

    public String getName() {
        return name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    /**
     * Deletes the photos this item owns.
     */
    @Override
    public void deleteCascade() {
        // Skipped when no photo is set. The goods row itself is left for the caller to delete.
        if (photo != null) photo.deleteFromRealm();
    }
}
