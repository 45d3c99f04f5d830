package com.lannoren.appmakerstorenative.utils

import android.Manifest
import android.content.Intent
import android.support.v4.app.Fragment
import java.io.File

/**
 * Lets the user pick an image from the device for a fragment: asks for the storage permission when
 * needed, opens the picker and turns the picked image into a file path.
 */
class ChooseImageHelper(private val fragment: Fragment) {

    fun selectImage() {
        val context = fragment.context ?: return
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openPicker()
        } else {
            // The answer goes to the fragment's onRequestPermissionsResult, which must pass it on
            // here.
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // One result is expected for the single permission asked for; a cancelled request gives an
        // empty array and fails.
        if (requestCode == REQUEST_PERMISSION && PermissionUtils.allPermissionsGranted(grantResults, 1)) {
            openPicker()
        }
    }

    /**
     * The path of the picked image (a copy in the app's cache for content the picker shares), or
     * null when the result is not the picker's or holds no image.
     */
    fun onActivityResult(requestCode: Int, data: Intent?): String? {
        val uri = data?.data
        val context = fragment.context
        // Results for other request codes come back as null.
        if (requestCode != REQUEST_PICK_IMAGE || uri == null || context == null) return null
        // A file URI already names a path on disk, so no copy is made.
        if (uri.scheme == "file") return uri.path
        // The same name every time: a new pick overwrites the last copy, so use the path before
        // the next pick.
        val file = File(context.cacheDir, "chosen_image")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // use closes both streams, also when copying fails.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }

    private fun openPicker() {
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
    }

    companion object {
        const val REQUEST_PICK_IMAGE = 31
        const val REQUEST_PERMISSION = 32
    }
}
