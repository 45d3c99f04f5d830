/*
 * Stores one cached video as a Realm row keyed by its video key. It has plain getters and setters,
 * so a row can be built and filled field by field before it is written. channelName is plain text,
 * so finding one channel's videos means querying on that field.
 */
package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A cached upload of a channel, by its video key; uploaded is the publish time in milliseconds.
 */
public class YouTubeChannelVideo extends RealmObject {

    /**
     * Primary key, so a video key occurs at most once among the stored rows.
     */
    @PrimaryKey
    private String videoKey;
    private String channelName;
    private String videoTitle;
    private long uploaded;

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }
}
