package com.lannoren.appmakerstorenative.gadgets.twitter.realm;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;

/**
 * The original tweet of a retweet: its author and time.
 */
public class RetweetedStatus extends RealmObject {

    /**
     * Gson fills it from the JSON key created_at; it is kept as the raw string.
     */
    private TwitterUser user;
    @SerializedName("created_at")
    private String createdAt;

    public TwitterUser getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
