// Stand-in for Play services' UserRecoverableAuthException (com.google.android.gms.auth), used by
// the served google-api-client-android.
package com.google.android.gms.auth;

import android.content.Intent;

/** An auth failure the user can mend through the intent's screen. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
