/*
 * Stores a form editor location as a title with coordinate and address strings. The two-argument
 * constructor sets only the id and title, and the setters fill in the rest later.
 */
package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A place offered by a form editor location field, or the user's own place (id -1).
 */
public class FormEditorLocation extends RealmObject {

    private long id;
    private String title;
    /**
     * Coordinates are strings, not numbers, so a caller must parse them before it can use them.
     */
    private String latitude;
    private String longitude;
    private String address;

    public FormEditorLocation() {
    }

    public FormEditorLocation(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The spinner shows the title.
     */
    @Override
    public String toString() {
        // A null title is returned unchanged, so a view that shows this text gets nothing usable
        // from an untitled place.
        return title;
    }
}
