/*
 * Kotlin extension functions that apply the theme settings to views, drawables and contexts,
 * mostly by delegating to AppThemeUtils. The palette is either passed as isMain or taken from
 * whether the receiver Context is a MainActivity. The JvmName annotation makes Java callers reach
 * these top-level functions through the class AppThemeUtilsKt.
 */
@file:JvmName("AppThemeUtilsKt")

package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.SearchView
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R

/**
 * Returns null when the receiver is null. Otherwise it loads drawableRes, which must resolve to a
 * drawable, and mutates it so the tint does not reach other users of that resource. It then wraps
 * it for DrawableCompat and tints it with getContrastToWhiteColor for the chosen palette.
 */
fun Context?.getCompatTintedDrawable(@DrawableRes drawableRes: Int, isMain: Boolean = false): Drawable? {
    var drawable: Drawable? = null
    if (this != null) {
        drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, drawableRes)?.mutate()!!)
        val color = AppThemeUtils.getContrastToWhiteColor(isMain)
        DrawableCompat.setTint(drawable!!, color)
    }
    return drawable
}

fun SearchView.setThemedIcon(isMain: Boolean) {
    val settings = AppContentSettings.getInstance()
    val isThemeLight = if (isMain) settings.isMainLight else settings.isLight
    // If no view with the search_button id is found, nothing changes; light themes get the dark
    // icon and dark themes the light one.
    val searchBtn: ImageView? = findViewById(R.id.search_button)
    searchBtn?.setImageResource(if (isThemeLight) R.drawable.ic_search_dark else R.drawable.ic_search_light)
}

fun TextView.setThemedTextColor(isMain: Boolean) {
    setTextColor(AppThemeUtils.getContrastToWhiteColor(isMain))
}

/**
 * Text and shadow take opposite colors: black text with a white shadow when isLight, and the
 * reverse otherwise. The shadow has a 2 px radius and a 1,1 px offset.
 */
fun TextView.setInverseTextColorWithShadow(isLight: Boolean) {
    setTextColor(if (isLight) Color.BLACK else Color.WHITE)
    setShadowLayer(2f, 1f, 1f, if (!isLight) Color.BLACK else Color.WHITE)
}

/**
 * This and the next two functions pick the primary, secondary or tertiary color: the main palette
 * inside a MainActivity and the regular one elsewhere, matching getRoundedButtonDrawable.
 */
fun Context.getThemedPrimaryColor(): Int {
    return if (this is MainActivity) {
        AppContentSettings.getInstance().mainBackgroundColor
    } else {
        AppContentSettings.getInstance().backgroundColor
    }
}

fun Context.getThemedSecondaryColor(): Int {
    return if (this is MainActivity) {
        AppContentSettings.getInstance().secondaryMainBackgroundColor
    } else {
        AppContentSettings.getInstance().secondaryBackgroundColor
    }
}

fun Context.getThemedTertiaryColor(): Int {
    return if (this is MainActivity) {
        AppContentSettings.getInstance().tertiaryMainBackgroundColor
    } else {
        AppContentSettings.getInstance().tertiaryBackgroundColor
    }
}

/**
 * Same palette rule as the three functions above, applied to getContrastToWhiteColor.
 */
fun Context.getContrastToWhiteColor(): Int {
    return AppThemeUtils.getContrastToWhiteColor(this is MainActivity)
}
