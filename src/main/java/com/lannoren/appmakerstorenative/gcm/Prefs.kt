/*
 * Gives the gcm classes one private preferences file, CTP_PREFS, for cached registration data.
 */
package com.lannoren.appmakerstorenative.gcm

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    fun get(context: Context): SharedPreferences {
        return context.getSharedPreferences("CTP_PREFS", Context.MODE_PRIVATE)
    }
}
