/*
 * A dialog for entering a custom price, which shows an initial price and a currency taken from its
 * arguments. It can be set to reject prices that are not positive. On submit it passes the parsed
 * price to its target fragment through OnPriceReadyCallback and then closes. It must be built with
 * newInstance, which supplies the arguments that onViewCreated reads with !!. The caller must also
 * set a target fragment that implements the callback, or submit never closes the dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.rengwuxian.materialedittext.validation.METValidator
import kotlinx.android.synthetic.main.fragment_gadget_take_away_edit_custom_price_dialog.*

class EditCustomPriceDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_take_away_edit_custom_price_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setTitle(R.string.edit_price)

        // The float is shown through toString, so an initial price of 5 appears as "5.0".
        etPrice.setText(arguments!!.getFloat(ARG_INITIAL_PRICE).toString())
        tvCurrency.text = arguments!!.getString(ARG_CURRENCY)

        btnSubmit.setOnClickListener { submit() }

        if (!arguments!!.getBoolean(ARG_ALLOW_ZERO_PRICE)) {
            // Only a value that parses to 0 or less fails here: "0" and "-2" are rejected. Empty
            // or non-numeric text passes, and submit then delivers null.
            etPrice.addValidator(object : METValidator(getString(R.string.zero_price_is_not_allowed)) {
                override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                    val price = etPrice.text.toString().toFloatOrNull()
                    return price == null || price > 0
                }
            })
        }

        etPrice.requestFocus()
        KeyboardUtil.show(etPrice)
    }


    // Submitting does nothing unless the target implements OnPriceReadyCallback and every
    // validator passes. In that case the price is null when the text does not parse as a float.
    fun submit() {
        val targetFragment = targetFragment
        if (targetFragment is OnPriceReadyCallback && etPrice.validate()) {
            val price = etPrice.text.toString().toFloatOrNull()
            targetFragment.onPriceReady(price)
            dismiss()
        }

    }

    companion object {

        val TAG = EditCustomPriceDialog::class.java.name
        val REQUEST_CODE = 1

        val ARG_INITIAL_PRICE = "arg_initial_price"
        val ARG_CURRENCY = "arg_currency"
        val ARG_ALLOW_ZERO_PRICE = "arg_allow_zero_price"

        fun newInstance(initialPrice: Float, currency: String, allowZeroPrice: Boolean): EditCustomPriceDialog {

            val fragment = EditCustomPriceDialog()
            val args = Bundle()
            args.putFloat(ARG_INITIAL_PRICE, initialPrice)
            args.putString(ARG_CURRENCY, currency)
            args.putBoolean(ARG_ALLOW_ZERO_PRICE, allowZeroPrice)
            fragment.arguments = args
            return fragment
        }
    }
}
