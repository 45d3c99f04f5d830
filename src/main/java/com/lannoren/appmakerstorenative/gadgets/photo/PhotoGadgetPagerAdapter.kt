/*
 * Supplies one ImageView per photo to a ViewPager and loads each image with Glide. For the page in
 * focus, it writes the name and the plain-text description into title and description views owned
 * by the hosting screen. A long press on a loaded image opens a dialog offering to save it. On OK,
 * the bitmap is stored in the gallery together with the current title and description, or
 * write-storage permission is requested instead.
 */
package com.lannoren.appmakerstorenative.gadgets.photo

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.support.v4.app.ActivityCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AlertDialog
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPhotoItem
import com.lannoren.appmakerstorenative.utils.CapturePhotoUtils
import com.lannoren.appmakerstorenative.utils.PermissionUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import org.jsoup.Jsoup
import android.widget.TextView

class PhotoGadgetPagerAdapter(private val mActivity: Activity,
                              private val mPhotos: List<RealmPhotoItem>,
                              private val tvTitle: TextView,
                              private val tvDescription: TextView): PagerAdapter() {

    override fun getCount(): Int  = mPhotos.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so an identity check is enough
     * here.
     */
    override fun isViewFromObject(view: View, key: Any): Boolean = view === key

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val item = mPhotos[position]
        val imageView = ImageView(mActivity)
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.adjustViewBounds = true
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        Glide.with(mActivity)
                .load(item.getPhoto().original)
                .into(imageView)

        imageView.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // The drawable stays null until Glide has set it, so a press before loading
                // finishes shows no dialog. True is returned in both branches, so the press is
                // consumed either way.
                val drawable = imageView.drawable
                return if (drawable != null) {
                    showSaveImageDialog(drawable)
                    true
                } else true
            }
        })

        // The view must be added to the container before it is returned as the key.
        container.addView(imageView)
        return imageView
    }

    private fun showSaveImageDialog(drawable: Drawable) {
        AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.save_image))
                .setMessage(mActivity.getString(R.string.save_image_to_gallery))
                .setNegativeButton(mActivity.getString(R.string.cancel), { dialogInterface, _ -> dialogInterface.dismiss() })
                .setPositiveButton(mActivity.getString(R.string.ok), { _, _ -> saveImage(drawable) })
                .show()
    }

    private fun saveImage(drawable: Drawable) {
        if (PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (drawable is GlideBitmapDrawable) {
                // Only Glide bitmap drawables are saved; other drawable types do nothing. Title
                // and description are read from the shared views at that moment. A null result
                // from insertImage means no toast is shown.
                if (CapturePhotoUtils.insertImage(mActivity.contentResolver, drawable.bitmap, tvTitle.text.toString(), tvDescription.text.toString()) != null) {
                    Toaster.showShort(mActivity, mActivity.getString(R.string.the_image_is_saved))
                }
            }
        } else {
            val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // This branch only requests the permission, with request code 0; the image itself is
            // not saved here.
            ActivityCompat.requestPermissions(mActivity, storagePermissions, 0)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // Removes the ImageView that instantiateItem returned as the key.
        container.removeView(view as View?)
    }

    /**
     * The pager calls this for the page in focus, so the shared title and description views follow
     * the page the user lands on.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, view: Any) {
        val photo = mPhotos[position]
        tvTitle.text = photo.name
        if (photo.description != null) {
            // Jsoup parsing reduces the HTML description to its visible text and drops the tags.
            val text = Jsoup.parse(photo.description).text()
            tvDescription.text = text
            tvDescription.visibility = View.VISIBLE
            // Long descriptions can then be scrolled inside the TextView's bounds.
            tvDescription.movementMethod = ScrollingMovementMethod()
        } else {
            // With no description, the view is hidden and takes no layout space, so the previous
            // page's text is not left on screen.
            tvDescription.visibility = View.GONE
        }
    }
}
