package com.lannoren.appmakerstorenative.data.user_realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The end user's points in one shop (gadgetId 0 when the app shares points between its shops).
 */
public class PointDetails extends RealmObject {

    /**
     * One row per gadget id; storing a user again replaces these rows by key.
     */
    @PrimaryKey
    @SerializedName("gadget_id")
    private long gadgetId;
    /**
     * Boxed, so a missing number stays null rather than 0.
     */
    private Integer available;
    private Integer earned;
    private Integer spent;

    public long getGadgetId() {
        return gadgetId;
    }

    public Integer getAvailable() {
        return available;
    }

    public Integer getEarned() {
        return earned;
    }

    public Integer getSpent() {
        return spent;
    }
}
