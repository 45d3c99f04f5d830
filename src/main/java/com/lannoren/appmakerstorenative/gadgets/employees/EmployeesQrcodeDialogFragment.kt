/*
 * Shows one QR code image in a dialog. newInstance puts the image URL in the fragment's arguments,
 * and onCreateView reads it back and has Glide load it into the inflated view. The layout's root
 * view must be an ImageView, because it is cast to one.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannoren.appmakerstorenative.R
import com.bumptech.glide.Glide

/**
 * Shows an employee's QR code image.
 */
class EmployeesQrcodeDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val imageView = inflater.inflate(R.layout.fragment_gadget_employees_qrcode, container, false) as ImageView
        // A failed load shows ic_no_image in place of the code.
        Glide.with(this)
                .load(arguments?.getString(ARG_QRCODE_URL))
                .error(R.drawable.ic_no_image)
                .into(imageView)
        return imageView
    }

    companion object {
        private const val ARG_QRCODE_URL = "arg_qrcode_url"

        /**
         * The URL lives in the arguments bundle rather than a field, so it is still there when
         * Android recreates the fragment.
         */
        fun newInstance(qrcodeUrl: String): EmployeesQrcodeDialogFragment {
            val args = Bundle()
            args.putString(ARG_QRCODE_URL, qrcodeUrl)
            val fragment = EmployeesQrcodeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
