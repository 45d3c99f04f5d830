/*
 * Swaps the style's background for AppThemeUtils' state-list drawable after construction. That
 * drawable is obtained without the view's context, and the image is left as inflated.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

import com.lannoren.appmakerstorenative.utils.AppThemeUtils

/**
 * An image button on the app's colours.
 */
class ThemedImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.imageButtonStyle)
    : ImageButton(context, attrs, defStyleAttr) {

    init {
        background = AppThemeUtils.getStateListDrawable()
    }
}
