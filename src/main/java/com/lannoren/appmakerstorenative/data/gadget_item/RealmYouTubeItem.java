package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A YouTube gadget item: a video (urlType "video", its movieKey) or a channel (urlType "channel",
 * its name or id in channel).
 */
public class RealmYouTubeItem extends RealmObject implements RealmItem {

    /**
     * Primary key: an item stored again with the same id replaces the stored one.
     */
    @PrimaryKey
    private long id;
    private long gadgetId;
    private String title;
    private String channel;
    /**
     * The JSON keys are snake_case, so these two fields need explicit names; the other fields
     * match their JSON keys as they stand.
     */
    @SerializedName("movie_key")
    private String movieKey;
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

    public String getChannel() {
        return channel;
    }

    public String getMovieKey() {
        return movieKey;
    }

    public String getUrlType() {
        return urlType;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }
}
