/*
 * Stores one picture of a photo gadget as a Realm row keyed by id: a name, an HTML description and
 * a linked Photo row, which deleteCascade removes with the item.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One picture of a photo gadget, with its title and HTML description.
 */
public class RealmPhotoItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    private String description;
    private Photo photo;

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

    public String getDescription() {
        return description;
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * Deletes the photos this item owns.
     */
    @Override
    public void deleteCascade() {
        // Only the Photo row is removed here; the caller deletes the item row itself.
        if (photo != null) photo.deleteFromRealm();
    }
}
