/*
 * Tints the check box's button with one colour for every state, taken from
 * AppThemeUtils.getContrastToWhiteColor(false). It runs after the constructor, so it overrides any
 * tint from the style.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CheckBox

import com.lannoren.appmakerstorenative.utils.AppThemeUtils

/**
 * A check box tinted in the app's colour.
 */
class ThemedCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle)
    : CheckBox(context, attrs, defStyleAttr) {

    init {
        buttonTintList = ColorStateList.valueOf(AppThemeUtils.getContrastToWhiteColor(false))
    }
}
