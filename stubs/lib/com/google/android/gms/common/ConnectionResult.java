// Stand-in for Play services' ConnectionResult (com.google.android.gms.common).
package com.google.android.gms.common;

/** Why a connection to a Play services API failed (the stand-in's client never fails). */
public class ConnectionResult {
}
