/*
 * Describes one field of a form editor gadget as a Realm row keyed by id. It holds flags for
 * mandatory, conditional, address and sender email fields, plus two owned lists: the select
 * options and the places. Both list getters return an empty list instead of null. deleteCascade
 * removes the rows of both lists when the field is deleted.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.FormEditorLocation;
import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One field of a form editor gadget; its type ("input", "date", "stopwatch", "image", "multiselect",
 * "select", "location") picks the field generator that shows it.
 */
public class RealmFormEditorItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String type;
    private String title;
    @SerializedName("title_help")
    private String titleHelp;
    @SerializedName("is_conditional")
    private boolean isConditional;
    @SerializedName("is_mandatory")
    private boolean isMandatory;
    @SerializedName("is_address")
    private boolean isAddress;
    @SerializedName("is_sender_email")
    private boolean isSenderEmail;
    /**
     * Starts empty so an object created without this key still holds a list. The getter guards
     * against null anyway.
     */
    @SerializedName("select_options")
    private RealmList<FormEditorSelectOption> selectOptions = new RealmList<>();
    private RealmList<FormEditorLocation> locations = new RealmList<>();

    public long getId() {
        return id;
    }

    @Override
    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleHelp() {
        return titleHelp;
    }

    public boolean isConditional() {
        return isConditional;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isAddress() {
        return isAddress;
    }

    public boolean isSenderEmail() {
        return isSenderEmail;
    }

    public RealmList<FormEditorSelectOption> getSelectOptions() {
        // When the field is null this returns a new list that is not stored on the item, so adding
        // to it does not change the item.
        return selectOptions != null ? selectOptions : new RealmList<FormEditorSelectOption>();
    }

    public RealmList<FormEditorLocation> getLocations() {
        // Same rule as getSelectOptions: a null field yields a fresh, detached empty list.
        return locations != null ? locations : new RealmList<FormEditorLocation>();
    }

    /**
     * Deletes the options and places this field owns.
     */
    @Override
    public void deleteCascade() {
        // Each list is checked for null before its rows are deleted from Realm. deleteAllFromRealm
        // removes the option and location rows themselves.
        if (selectOptions != null) selectOptions.deleteAllFromRealm();
        if (locations != null) locations.deleteAllFromRealm();
    }
}
