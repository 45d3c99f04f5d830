/*
 * Glide wrappers that do nothing when the context or the target view is null, so callers need no
 * checks of their own.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

/**
 * Loads pictures into image views; a null context or view loads nothing.
 */
object Glider {

    @JvmStatic
    fun show(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).into(imageView)
    }

    @JvmStatic
    fun show(context: Context?, file: File, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(file).into(imageView)
    }

    @JvmStatic
    fun showWithPlaceholder(context: Context?, url: String?, imageView: ImageView?, @DrawableRes placeholder: Int) {
        if (context == null || imageView == null) return
        // The same drawable shows while the image loads and stays if loading fails.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
