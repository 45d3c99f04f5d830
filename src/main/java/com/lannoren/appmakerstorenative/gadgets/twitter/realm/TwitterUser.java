/*
 * Maps a Twitter user object to a Realm row through Gson's serialized names. TwitterResponse and
 * RetweetedStatus both link to it, and the profile image URL is stored exactly as sent.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter.realm;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The author of a tweet, one row per screen name.
 */
public class TwitterUser extends RealmObject {

    /**
     * Because it is the primary key, Realm does not allow the screen name to change once the row
     * is managed.
     */
    @PrimaryKey
    @SerializedName("screen_name")
    private String screenName;
    private String name;
    @SerializedName("profile_image_url")
    private String profileImageUrl;

    public String getScreenName() {
        return screenName;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
