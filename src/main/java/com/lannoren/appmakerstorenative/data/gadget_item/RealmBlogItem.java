/*
 * Holds one blog post of a gadget as a Realm row keyed by id. Gson fills its fields from the
 * server JSON, mapping the snake_case keys through the SerializedName annotations. The RealmItem
 * setter writes gadgetId, and each getter returns its stored field as is.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A blog post: its title, list title, HTML body, picture and time (in seconds).
 */
public class RealmBlogItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String title;
    @SerializedName("list_title")
    private String listTitle;
    private String body;
    @SerializedName("original_photo")
    private String originalPhoto;
    @SerializedName("created_at")
    private long createdAt;
    /**
     * Read from is_comments_allowed; it stays false when the key is absent, the default of a
     * boolean field.
     */
    @SerializedName("is_comments_allowed")
    private boolean isCommentsAllowed;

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

    public String getTitle() {
        return title;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getBody() {
        return body;
    }

    public String getOriginalPhoto() {
        return originalPhoto;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isCommentsAllowed() {
        return isCommentsAllowed;
    }

    /**
     * Empty because every field here is a plain value and the post links to no other Realm object.
     */
    @Override
    public void deleteCascade() {
    }
}
