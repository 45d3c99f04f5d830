package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The YouTube ids cached for a channel name of the gadget: the channel's id and its uploads playlist.
 */
public class YouTubeChannel extends RealmObject {

    /**
     * Keyed by the gadget's channel name, so there is one row per name; the setters fill a row
     * before it is stored.
     */
    @PrimaryKey
    private String name;
    private String channelId;
    private String uploadId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
