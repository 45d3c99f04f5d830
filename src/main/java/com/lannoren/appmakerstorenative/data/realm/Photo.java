package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * An image in the sizes the server renders it in (URLs).
 */
public class Photo extends RealmObject {

    /**
     * Each size is a URL string; any of them may be null if the server leaves it out.
     */
    private String small;

    private String large;

    private String tablet;

    private String original;

    public String getSmall() {
        return small;
    }

    public String getLarge() {
        return large;
    }

    public String getTablet() {
        return tablet;
    }

    public String getOriginal() {
        return original;
    }
}
