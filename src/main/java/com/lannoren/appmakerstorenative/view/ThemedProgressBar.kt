/*
 * Applies one single-colour tint from AppThemeUtils to both the determinate progress and the
 * indeterminate animation, so the bar looks the same whichever mode its attributes or later code
 * select.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

import com.lannoren.appmakerstorenative.utils.AppThemeUtils

/**
 * A progress bar tinted in the app's colour.
 */
class ThemedProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle)
    : ProgressBar(context, attrs, defStyleAttr) {

    init {
        val tint = ColorStateList.valueOf(AppThemeUtils.getContrastToWhiteColor(false))
        progressTintList = tint
        indeterminateTintList = tint
    }
}
