/*
 * Stores one QR code of a gadget as a Realm row keyed by id. It links to a Photo with the code's
 * image and has a type string plus separate fields for a link, an email, a text, a phone and an
 * SMS number with its text. deleteCascade removes the image row.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A QR code: its image and, by type (url, email, text, phone, sms), the content it holds.
 */
public class RealmQrcodeItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    private Photo image;
    /**
     * Compared by readers to pick which of the content fields below to use. Nothing in this class
     * enforces that only one of them is set.
     */
    private String type;
    private String link;
    private String email;
    private String text;
    private String phone;
    @SerializedName("sms_phone")
    private String smsPhone;
    /**
     * The SMS body, paired with smsPhone; both come from their snake_case JSON keys.
     */
    @SerializedName("sms_text")
    private String smsText;
    private String description;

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

    public Photo getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getEmail() {
        return email;
    }

    public String getText() {
        return text;
    }

    public String getPhone() {
        return phone;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public String getSmsText() {
        return smsText;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Deletes the photos this item owns.
     */
    @Override
    public void deleteCascade() {
        // The image is the only linked row. It is skipped when null.
        if (image != null) image.deleteFromRealm();
    }
}
