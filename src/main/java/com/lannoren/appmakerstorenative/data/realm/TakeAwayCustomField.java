package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A text field a shop asks for at checkout; a required one must be filled.
 */
public class TakeAwayCustomField extends RealmObject {

    private long id;
    private String title;
    /**
     * Gson reads "is_required" here, because the field name alone would not match the JSON key.
     */
    @SerializedName("is_required")
    private boolean isRequired;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return isRequired;
    }
}
