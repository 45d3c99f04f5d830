// Stand-in for Play services' ConnectionResult (com.google.android.gms.common).
package com.google.android.gms.common;

/** Why a connection to a Play services API failed. */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
