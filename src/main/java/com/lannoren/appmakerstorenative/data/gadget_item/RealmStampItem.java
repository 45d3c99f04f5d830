/*
 * Stores one stamp of a stamp gadget as a Realm row keyed by id, with a title, an address, a boxed
 * position, a radius and a list of extra RealmStampLocation rows. deleteCascade deletes those
 * location rows when the stamp is removed.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.RealmStampLocation;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stamp of a stamp gadget: its own place and radius, plus further places it can be collected at.
 */
public class RealmStampItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;

    private long gadgetId;

    private String title;

    private String address;

    /**
     * Boxed Doubles, so a stamp without coordinates has null here rather than 0.
     */
    private Double latitude;

    private Double longitude;

    private int radius;

    /**
     * Has no initial value, so it is null when the JSON has no locations. For that reason
     * deleteCascade checks it first.
     */
    private RealmList<RealmStampLocation> locations;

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
        // Goes through the getter, which returns this same field. The location rows are deleted,
        // not just unlinked.
        if (getLocations() != null) {
            getLocations().deleteAllFromRealm();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public RealmList<RealmStampLocation> getLocations() {
        return locations;
    }
}
