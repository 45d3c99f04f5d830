package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;

/**
 * One contact of an employee: its value, type ("phone", "email" or "link") and label.
 */
public class RealmContact extends RealmObject {

    /**
     * What this holds depends on itemType; it is null if not sent.
     */
    private String value;
    @SerializedName("item_type")
    private String itemType;
    private String label;

    public String getValue() {
        return value;
    }

    public String getItemType() {
        return itemType;
    }

    public String getLabel() {
        return label;
    }
}
