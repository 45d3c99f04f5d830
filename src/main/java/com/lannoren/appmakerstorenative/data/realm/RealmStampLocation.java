/*
 * Stores one place where a stamp can be collected: a radius with latitude and longitude, plus an
 * address and a title. It has no setters, so the values come only from the full constructor or
 * from a parser, and after that they are only read.
 */
package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A place where a stamp can be collected: a point with a radius in metres.
 */
public class RealmStampLocation extends RealmObject {

    private int radius;

    /**
     * Boxed Double, so a coordinate can be null; unboxing it to a double without a null check
     * throws.
     */
    private Double latitude;

    private Double longitude;

    private String address;

    private String title;

    public RealmStampLocation() {
    }

    public RealmStampLocation(int radius, Double latitude, Double longitude, String address, String title) {
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.title = title;
    }

    public int getRadius() {
        return radius;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }
}
