/*
 * Image field: its button hands this form to the chooseImage callback, and the caller then
 * supplies a file path through loadImage. Only the path is kept and saved. When the request is
 * built, the file is resized and cropped to 512 by 512, compressed as JPEG at quality 90 and added
 * as Base64 text.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.BitmapUtils
import com.lannoren.appmakerstorenative.utils.Glider

import java.io.ByteArrayOutputStream
import java.io.File

class ImageSelectForm(
        item: RealmFormEditorItem,
        context: Context,
        private val chooseImage: (ImageSelectForm) -> Unit
)
    : BaseForm(item, context) {
    private var ivPicture: ImageView? = null

    /**
     * Set by restoreValue or loadImage; isValid treats both null and empty as no image.
     */
    private var picturePath: String? = null

    override fun init(rootView: View) {
        ivPicture = rootView.findViewById<View>(com.lannoren.appmakerstorenative.R.id.imageView) as ImageView?

        val buttonSelect = rootView.findViewById<View>(com.lannoren.appmakerstorenative.R.id.button)

        buttonSelect.setOnClickListener {
            chooseImage(this@ImageSelectForm)
        }

    }

    override fun restoreValue(value: String) {
        picturePath = value
        val image = File(value)
        // The path is kept even when the file is missing; only the preview is skipped and an error
        // is logged.
        if (image.exists()) {
            Glider.show(context, image, ivPicture)
        } else {
            Log.e(context.packageName, "Keep image file not find!")
        }
    }


    fun loadImage(picturePath: String) {
        this.picturePath = picturePath
        ivPicture?.let { Glider.show(context, File(picturePath), it) }

    }

    /**
     * Null and "" both give false; any other path passes, whether or not the file exists.
     */
    override fun isValid(): Boolean = picturePath?.let { it.isNotEmpty() }
            ?: false

    override fun getValueToSave(): String? {
        return picturePath
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        getValueToSave()?.let {
            // If there is no path, or resizeAndCrop returns null, the field is left out of the
            // request.
            BitmapUtils.resizeAndCrop(it, 512, 512)?.let { bitmap ->
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                fields[fieldString] = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            }
        }
    }


    override fun getLayoutResId() = com.lannoren.appmakerstorenative.R.layout.fragment_gadget_formeditor_image

}
