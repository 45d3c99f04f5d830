/*
 * Holds one delivery address with optional coordinates and passes it between screens as a
 * Parcelable. Parceling goes through JsonParcels, which writes the object as one JSON string and
 * reads it back with Gson. Every field, null coordinates included, comes through without a
 * hand-written field order.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A delivery address of the end user; id 0 until the server has saved it. Read and written by
 * DeliveryLocationSerializerDeserializer.
 */
public class DeliveryLocation implements Parcelable {

    private long id;
    private String address;
    /**
     * Boxed, so a missing position stays null instead of reading as 0.0.
     */
    private Double latitude;
    private Double longitude;

    public DeliveryLocation() {
    }

    public DeliveryLocation(long id, String address, Double latitude, Double longitude) {
        this.id = id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Sets both coordinates in one call.
     */
    public void setLocation(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    /**
     * Gson rebuilds the parcelled JSON as a DeliveryLocation, using the no-argument constructor.
     */
    public static final Parcelable.Creator<DeliveryLocation> CREATOR = JsonParcels.creator(DeliveryLocation.class);

    public static class DeliveryLocationList extends ArrayList<DeliveryLocation> {
    }
}
