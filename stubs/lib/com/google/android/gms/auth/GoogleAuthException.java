// Stand-in for Play services' GoogleAuthException (com.google.android.gms.auth), used by the served
// google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
