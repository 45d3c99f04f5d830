// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): there is no push service
// here, so the app's push token is made on the device once and kept in its preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /** The instance of the running app (Firebase finds the app without being handed a context). */
    public static synchronized FirebaseInstanceId getInstance() {
        Context app = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new FirebaseInstanceId(app);
        }
        return sInstance;
    }

    /**
     * Never null here, unlike Firebase, whose token may be null until it is first fetched.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
