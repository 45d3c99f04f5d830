/*
 * Reports whether the active network is connected. A missing context, connectivity service or
 * active network all count as offline.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online.
 */
public final class CheckInternetConnection {

    private CheckInternetConnection() {
    }

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        // isConnected only says a network link is up, not that any server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }
}
