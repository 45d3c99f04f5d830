/*
 * Stores one point of interest of a gadget as a Realm row keyed by id, with text fields, a linked
 * Photo and a position. deleteCascade deletes the Photo when the point is removed.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A point of interest: name, address, description, photo and position.
 */
public class RealmPoiItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    private String address;
    private String description;
    private Photo photo;
    /**
     * Primitive doubles: when the JSON has no coordinates they read as 0, which cannot be told
     * apart from a real position at 0.
     */
    private double latitude;
    private double longitude;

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

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public Photo getPhoto() {
        return photo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Deletes the photos this item owns.
     */
    @Override
    public void deleteCascade() {
        // Checked for null first, so a point without a photo deletes nothing here.
        if (photo != null) photo.deleteFromRealm();
    }
}
