/*
 * Sets the MaterialEditText primary colour from AppThemeUtils.getContrastToWhiteColor(false) after
 * the base constructor has read the XML attributes, so it wins over them.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.util.AttributeSet

import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * A MaterialEditText underlined in the app's colour.
 */
class ThemedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : MaterialEditText(context, attrs) {

    init {
        setPrimaryColor(AppThemeUtils.getContrastToWhiteColor(false))
    }
}
