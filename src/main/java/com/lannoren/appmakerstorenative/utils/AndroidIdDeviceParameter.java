package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id, sent to the server to tell guest devices apart.
 */
public final class AndroidIdDeviceParameter {

    private AndroidIdDeviceParameter() {
    }

    /**
     * Null when there is no context or the platform has no id.
     */
    public static String generateAndroidId(Context context) {
        // No context yields null rather than throwing, the same as a missing id.
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
