// Stand-in for Play services' Api (com.google.android.gms.common.api).
package com.google.android.gms.common.api;

/** Names one Play services API a GoogleApiClient is built with. */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
