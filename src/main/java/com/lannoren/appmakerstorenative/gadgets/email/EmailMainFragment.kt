/*
 * Shows a one-field email subscription form for a gadget and sends the entered address to be added
 * to that gadget's email list. A click first runs the field's validators, then checks
 * connectivity, hides the keyboard and executes the request through spiceManager. Failure shows an
 * error message and success shows a short toast.
 */
package com.lannoren.appmakerstorenative.gadgets.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.rengwuxian.materialedittext.MaterialEditText

class EmailMainFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_email_main_layout, container, false)

        setDefaultTitle()

        val button = view.findViewById<View>(R.id.email_subscribe) as Button
        val etEmail = view.findViewById<MaterialEditText>(R.id.email_email)
        val validator = METMassValidator()
        // Both validators are attached to the same field, so an empty entry and a malformed
        // address each get their own message.
        validator.add(etEmail, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        validator.add(etEmail, METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))

        button.setOnClickListener {
            // Because of the &&, connectivity is checked only once validation has passed, and
            // nothing happens on the click if either check fails.
            if (validator.validate() && CheckInternetConnection.isConnected(activity)) {
                KeyboardUtil.hide(etEmail)
                subscribeEmail(etEmail.text.toString())
            }
        }
        return view
    }

    private fun subscribeEmail(email: String) {
        // The text is sent as typed, without trimming.
        val request = CreateEmailListItemRequest(getGadgetId(), email)

        spiceManager.execute(request, object : RequestListener<CreateEmailListItemRequest> {
            override fun onRequestFailure(throwable: Throwable) {
                showError(R.string.email_error_list_created)
            }

            // The result is not used, and the field keeps its text after a successful
            // subscription.
            override fun onRequestSuccess(result: CreateEmailListItemRequest?) {
                Toaster.showShort(activity, R.string.email_success_list_created)
            }
        })
    }
}
