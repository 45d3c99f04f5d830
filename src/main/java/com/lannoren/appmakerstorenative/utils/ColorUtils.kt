package com.lannoren.appmakerstorenative.utils

import android.graphics.Color

/**
 * Colour helpers for deriving shades of the app's colours.
 */
object ColorUtils {

    /**
     * Perceived brightness from 0 (black) to 1 (white).
     */
    fun luminance(color: Int): Double =
            (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255

    /**
     * Each channel moved towards black by the factor (0.15 = 15 % darker).
     */
    fun darker(color: Int, factor: Double): Int {
        // Example: factor 0.15 on red 200 gives 200 * 0.85 = 170; alpha is kept.
        val ratio = 1 - factor
        return Color.argb(Color.alpha(color),
                (Color.red(color) * ratio).toInt(),
                (Color.green(color) * ratio).toInt(),
                (Color.blue(color) * ratio).toInt())
    }

    /**
     * Each channel moved towards white by the factor.
     */
    fun lighter(color: Int, factor: Double): Int {
        // Example: factor 0.5 on 100 gives 100 + 155 * 0.5 = 177.5, truncated to 177.
        fun lighten(channel: Int) = (channel + (255 - channel) * factor).toInt()
        return Color.argb(Color.alpha(color),
                lighten(Color.red(color)), lighten(Color.green(color)), lighten(Color.blue(color)))
    }
}
