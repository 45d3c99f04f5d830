/*
 * Stores the API session token as a Realm row. getStaticToken opens the user realm, reads the
 * first row's token and closes the realm again. isAuthorized treats a missing row, a null token
 * and an empty token alike as a guest.
 */
package com.lannoren.appmakerstorenative.data.user_realm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in end user's API session token, kept in the user realm; none means a guest.
 */
public class UserToken extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("api_session_token")
    private String token;

    public String getToken() {
        return token;
    }

    public static String getStaticToken() {
        // The token is read while the realm is open; as a plain String it stays usable after it
        // closes.
        try (Realm realm = RealmUtils.getUserRealm()) {
            UserToken userToken = realm.where(UserToken.class).findFirst();
            return userToken != null ? userToken.getToken() : null;
        }
    }

    public static boolean isAuthorized() {
        return !TextUtils.isEmpty(getStaticToken());
    }
}
