// Stand-in for Anko's logging helpers (org.jetbrains.anko: AnkoLogger, info).
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The log tag: the class's simple name, cut to the 23 characters Android allows. */
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    // The stub logs without Anko's Log.isLoggable check.
    Log.i(loggerTag, message?.toString() ?: "null")
}
