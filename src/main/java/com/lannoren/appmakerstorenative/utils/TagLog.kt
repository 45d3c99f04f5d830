package com.lannoren.appmakerstorenative.utils

import android.util.Log

/**
 * Logs under the simple class name of the given object.
 */
object TagLog {

    @JvmStatic
    fun e(tag: Any, message: String) {
        // The tag comes from the runtime class, so a subclass logs under its own name.
        Log.e(tag.javaClass.simpleName, message)
    }
}
