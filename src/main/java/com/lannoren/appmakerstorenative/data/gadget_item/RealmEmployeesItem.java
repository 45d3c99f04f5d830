/*
 * Stores one employee card of a gadget as a Realm row keyed by id, linking to two Photo rows and a
 * list of RealmContact rows. Gson fills it from the server JSON. When the item is removed,
 * deleteCascade deletes those linked rows first, so they are not left behind without an owner.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmContact;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An employee: name, position, photo, HTML description, QR code image and contacts.
 */
public class RealmEmployeesItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    private Photo photo;
    @SerializedName("employee_position")
    private String employeePosition;
    private String description;
    @SerializedName("qr_code")
    private Photo qrCode;
    /**
     * Starts as an empty list, so an item whose JSON has no contacts key still returns a list.
     */
    private RealmList<RealmContact> contacts = new RealmList<>();
    @SerializedName("is_owner")
    private boolean isOwner;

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

    public String getName() {
        return name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getEmployeePosition() {
        return employeePosition;
    }

    public String getDescription() {
        return description;
    }

    public Photo getQrCode() {
        return qrCode;
    }

    public RealmList<RealmContact> getContacts() {
        return contacts;
    }

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * Deletes the photos and contacts this item owns.
     */
    @Override
    public void deleteCascade() {
        // Each Photo is deleted only when set; a missing photo or QR code is simply skipped. Like
        // any Realm delete, this must run inside a write transaction.
        if (photo != null) photo.deleteFromRealm();
        if (qrCode != null) qrCode.deleteFromRealm();
        // deleteAllFromRealm removes the contact rows themselves from Realm, not just their links
        // from this list.
        if (contacts != null) contacts.deleteAllFromRealm();
    }
}
