package com.lannoren.appmakerstorenative.gadgets.twitter.realm;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * A tweet of a user timeline, as Twitter sends it; createdAt reads "EEE MMM d HH:mm:ss z yyyy".
 */
public class TwitterResponse extends RealmObject {

    /**
     * id_str is the primary key, so Realm holds at most one row per tweet.
     */
    @PrimaryKey
    @SerializedName("id_str")
    private String idStr;
    private String text;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * The author row is keyed by screen name, so tweets by the same author link to one row.
     */
    private TwitterUser user;
    /**
     * Null unless the tweet is a retweet; then the original author and time are here.
     */
    @SerializedName("retweeted_status")
    private RetweetedStatus retweetedStatus;

    public String getIdStr() {
        return idStr;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public TwitterUser getUser() {
        return user;
    }

    public RetweetedStatus getRetweetedStatus() {
        return retweetedStatus;
    }

    /**
     * A timeline: the answer of the user timeline call.
     */
    public static class TwitterResponseList extends ArrayList<TwitterResponse> {
    }
}
