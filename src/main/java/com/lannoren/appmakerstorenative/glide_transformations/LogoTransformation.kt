/*
 * A Glide bitmap transformation that fits the whole source inside the requested size and keeps its
 * aspect ratio, using Glide's fitCenter helper.
 */
package com.lannoren.appmakerstorenative.glide_transformations

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * Shows a logo whole: scaled to fit the view, never cropped.
 */
class LogoTransformation(context: Context?) : BitmapTransformation(context) {

    /**
     * fitCenter scales by the smaller of the width and height ratios, so a 400x200 logo asked for
     * at 100x100 comes out 100x50.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.fitCenter(toTransform, pool, outWidth, outHeight)

    /**
     * Glide uses this id in its cache key, so it must differ from the ids of other
     * transformations.
     */
    override fun getId(): String = "LogoTransformation"
}
