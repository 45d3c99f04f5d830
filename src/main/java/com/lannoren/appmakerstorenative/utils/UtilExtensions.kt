/*
 * Shows a TextView with the given text, or hides it as GONE when the text is null or blank; a null
 * view is ignored.
 */
package com.lannoren.appmakerstorenative.utils

import android.view.View
import android.widget.TextView

fun TextView?.setTextOrHide(fillText: CharSequence?) {
	this?.run {
		if (fillText.isNullOrBlank()) {
			visibility = View.GONE
		} else {
			text = fillText
			visibility = View.VISIBLE
		}
	}
}
