/*
 * Holds a shop discount as a Realm row that can also be passed between Android components as a
 * Parcelable. Both writing the parcel and rebuilding the object from one are handed to
 * JsonParcels, so no field is written here one by one.
 */
package com.lannoren.appmakerstorenative.data.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.JsonParcels;

import io.realm.RealmObject;

/**
 * An extra discount a shop offers at checkout, in percent of the invoice.
 */
public class Discount extends RealmObject implements Parcelable {

    private long id;
    private String name;
    private float percent;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors go into the parcel, so no content flags are
        // set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Parcelable.Creator<Discount> CREATOR = JsonParcels.creator(Discount.class);
}
