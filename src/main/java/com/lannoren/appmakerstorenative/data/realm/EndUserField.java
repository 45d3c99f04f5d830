package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A profile field of the app's end users ("name", "phone", "referral_link"...), queried as "key";
 * an obligatory one must be filled before a take-away checkout.
 */
public class EndUserField extends RealmObject {

    /**
     * Realm queries filter on this field name, "key", so renaming it breaks them.
     */
    private String key;
    private String title;
    @SerializedName("is_obligatory")
    private boolean isObligatory;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isObligatory() {
        return isObligatory;
    }
}
