/*
 * Checks runtime permissions. hasPermission asks the context about one permission, and
 * allPermissionsGranted reads the result array of a permission request.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when all the expected permissions came back granted.
     */
    public static boolean allPermissionsGranted(int[] grantResults, int expectedCount) {
        // A short or empty array fails, which is what a cancelled request returns. With
        // expectedCount 1, a single granted entry passes.
        if (grantResults.length < expectedCount) {
            return false;
        }
        // Every entry must be granted, including any beyond expectedCount.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
