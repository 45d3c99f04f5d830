/*
 * Hands content to other apps through the system share chooser. Plain text goes straight into an
 * ACTION_SEND intent. A picture is first downloaded as a full bitmap with Glide, written to the
 * device's image store, and shared by the content URI that store returns. The fragment's progress
 * indicator starts before the download and is stopped on both success and failure.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

object ShareUtils {

    fun shareText(activity: Activity?, text: String?) {
        activity ?: return
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Downloads the picture and shares it as an image; the fragment shows progress meanwhile.
     */
    fun loadAndSharePicture(fragment: BaseRealmGadgetFragment, url: String?) {
        fragment.startProgress()
        Glide.with(fragment).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                fragment.stopProgress(false)
                // The fragment may have lost its activity by the time the download ends; then
                // nothing is shared.
                val activity = fragment.activity ?: return
                // insertImage returns null when the store does not take the bitmap; nothing is
                // shared then, although progress has already been stopped above.
                val path = MediaStore.Images.Media.insertImage(activity.contentResolver, resource, null, null) ?: return
                val intent = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                activity.startActivity(Intent.createChooser(intent, null))
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                fragment.stopProgress(false)
            }
        })
    }
}
