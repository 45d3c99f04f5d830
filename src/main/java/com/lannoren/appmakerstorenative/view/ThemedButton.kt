/*
 * Runs after the Button constructor, so it replaces the style's background with AppThemeUtils'
 * rounded drawable. The text colour depends on whether the view's context is the MainActivity
 * itself.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.utils.AppThemeUtils

/**
 * A button in the app's colours.
 */
class ThemedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle)
    : Button(context, attrs, defStyleAttr) {

    init {
        background = AppThemeUtils.getRoundedButtonDrawable(context)
        setTextColor(AppThemeUtils.getInverseTextColor(context is MainActivity))
    }
}
