/*
 * Shows or hides the soft keyboard through the view's InputMethodManager, and a null view does
 * nothing.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    @JvmStatic
    fun show(view: View?) {
        view ?: return
        // The view takes focus first because showSoftInput acts on the focused view.
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hide(view: View?) {
        view ?: return
        // Hiding uses the window token, so any view in the window can close the keyboard.
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
