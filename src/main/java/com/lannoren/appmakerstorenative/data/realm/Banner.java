package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A banner picture of the home screen.
 */
public class Banner extends RealmObject {

    private Photo photo;

    /**
     * Not null-checked here; a banner without a photo gives null.
     */
    public Photo getPhoto() {
        return photo;
    }
}
