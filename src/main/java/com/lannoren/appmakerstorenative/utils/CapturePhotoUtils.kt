package com.lannoren.appmakerstorenative.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore

/**
 * Saves pictures into the device's gallery (MediaStore images).
 */
object CapturePhotoUtils {

    /**
     * Returns the new image's content URI as a string, or null when it could not be saved.
     */
    fun insertImage(cr: ContentResolver, bitmap: Bitmap, title: String, description: String): String? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
        values.put(MediaStore.Images.Media.DESCRIPTION, description)
        // JPEG, to match the compress format below.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // DATE_ADDED is in seconds, not milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        val uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        return try {
            // A null stream or a failed compress counts as not saved.
            val saved = cr.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } ?: false
            if (saved) uri.toString() else {
                // The row was inserted before writing, so a failed write deletes it and leaves no
                // empty gallery entry.
                cr.delete(uri, null, null)
                null
            }
        } catch (e: Exception) {
            // The same cleanup when writing throws.
            cr.delete(uri, null, null)
            null
        }
    }
}
