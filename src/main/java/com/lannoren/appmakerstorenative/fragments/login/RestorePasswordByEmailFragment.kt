/*
 * Shows a dialog that asks for an email address and checks that it is non-empty and email-shaped.
 * It then sends a forgot-password request through the base class's spiceManager. On success it
 * closes itself and opens a separate alert telling the user to check their email; Cancel only
 * dismisses the dialog.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.ForgotPasswordRequest
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedEditText

class RestorePasswordByEmailFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, or it would not apply.
        setStyle(STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login_forgot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // By onViewCreated the dialog already exists, so its title can be set here.
        dialog.setTitle(getString(R.string.password_reset))

        requireView().findViewById<ThemedButton>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }

        requireView().findViewById<ThemedButton>(R.id.btnContinue).setOnClickListener {
            // Both validators are attached to the same email field, and restorePassword is called
            // only when validate() returns true.
            val massValidator = METMassValidator()
            massValidator.add(requireView().findViewById<ThemedEditText>(R.id.etEmail),
                    METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
            massValidator.add(requireView().findViewById<ThemedEditText>(R.id.etEmail),
                    METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))

            if (massValidator.validate()) {
                restorePassword()
            }
        }
    }

    private fun restorePassword() {
        val email = requireView().findViewById<ThemedEditText>(R.id.etEmail).text.toString()
        val request = ForgotPasswordRequest(0, email)

        // Only the success case is overridden here; failures go to BaseErrorRequestListener's own
        // handling.
        spiceManager.execute(request, object : BaseErrorRequestListener<Void?>(activity) {
            override fun onRequestSuccess(aVoid: Void?) {
                // The reply may arrive after the fragment has been detached; isAdded skips the
                // dismiss and the success alert in that case.
                if (isAdded) {
                    dialog.dismiss()
                    showSuccessDialog()
                }
            }
        })
    }

    /**
     * This uses activity!!, so it must only be called while the fragment is attached, which is why
     * the request callback checks isAdded first.
     */
    fun showSuccessDialog() {
        AlertDialog.Builder(activity!!)
                    .setTitle(getString(R.string.password_reset))
                    .setMessage(getString(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email))
                    .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .show()
    }

    companion object {
        fun newInstance(): RestorePasswordByEmailFragment {
            val args = Bundle()
            val fragment = RestorePasswordByEmailFragment()
            // The fragment is given an empty Bundle, so arguments is never null.
            fragment.arguments = args
            return fragment
        }
    }
}
