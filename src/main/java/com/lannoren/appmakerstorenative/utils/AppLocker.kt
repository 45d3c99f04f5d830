/*
 * Stores and reads a single boolean lock flag in the app's shared Prefs, treating a null context
 * as unlocked.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context

import com.lannoren.appmakerstorenative.gcm.Prefs

object AppLocker {
    private const val APP_LOCKED = "app_locked"

    /**
     * A null context or missing key both read as false.
     */
    fun isAppLocked(context: Context?) = context?.let {
        Prefs.get(it).getBoolean(APP_LOCKED, false)
    } ?: false

    fun updateAppLock(context: Context?, isLocked: Boolean) {
        context?.let {
            Prefs.get(it)
                .edit()
                .putBoolean(APP_LOCKED, isLocked)
                .apply()
        }
    }
}
