package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * An aparat channel or video (urlType "channel" / "video"). A channel's videos are fetched later
 * and stored with the channel's id as parentId.
 */
public class RealmAparatItem extends RealmObject implements RealmItem {

    /**
     * Realm keeps ids unique across all aparat rows, channels and videos alike.
     */
    @PrimaryKey
    private long id;
    /**
     * Written through setGadgetId, which ties the item to its gadget.
     */
    private long gadgetId;
    private String title;
    private String image;
    private String frame;
    /**
     * 0 when the JSON has no "parent_id" key.
     */
    @SerializedName("parent_id")
    private long parentId;
    @SerializedName("url_type")
    private String urlType;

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

    public String getImage() {
        return image;
    }

    public String getFrame() {
        return frame;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }

    /**
     * The answer of the channel videos endpoint.
     */
    public static class RealmAparatItemsWrapper {
        /**
         * Stays null when the answer has no "items" key, since Gson leaves absent fields unset.
         */
        private List<RealmAparatItem> items;

        public List<RealmAparatItem> getItems() {
            return items;
        }
    }
}
