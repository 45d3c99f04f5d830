package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One gadget id of the app status with the time its content last changed on the server.
 */
public class WidgetUpdates extends RealmObject {

    /**
     * The gadget id is the key, so storing the status again replaces each gadget's row.
     */
    @PrimaryKey
    private long id;

    @SerializedName("updated_at")
    private long updatedAt;

    public long getId() {
        return id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
