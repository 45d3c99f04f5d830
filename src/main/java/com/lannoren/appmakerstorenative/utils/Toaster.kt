/*
 * Shows toasts from a message or from a string resource resolved with the activity's getString.
 * Plain messages passed to showShort use LENGTH_SHORT, while showLong and both showError overloads
 * use LENGTH_LONG. showLong takes its context from a view.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.content.Context
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast

/**
 * Toasts; with no activity (or view) nothing is shown.
 */
object Toaster {

    @JvmStatic
    fun showShort(activity: Activity?, @StringRes text: Int) {
        activity?.let { show(it, it.getString(text), Toast.LENGTH_SHORT) }
    }

    @JvmStatic
    fun showShort(activity: Activity?, text: String) {
        activity?.let { show(it, text, Toast.LENGTH_SHORT) }
    }

    @JvmStatic
    fun showLong(view: View?, text: String) {
        view?.let { show(it.context, text, Toast.LENGTH_LONG) }
    }

    @JvmStatic
    fun showError(activity: Activity?, @StringRes error: Int) {
        activity?.let { show(it, it.getString(error), Toast.LENGTH_LONG) }
    }

    @JvmStatic
    fun showError(activity: Activity?, error: String) {
        activity?.let { show(it, error, Toast.LENGTH_LONG) }
    }

    /**
     * Every public overload ends here once its activity or view is known to be non-null.
     */
    private fun show(context: Context, text: String, duration: Int) {
        Toast.makeText(context, text, duration).show()
    }
}
