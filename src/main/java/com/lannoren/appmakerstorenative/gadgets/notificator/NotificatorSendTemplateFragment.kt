/*
 * Shows a message template ready to send and lets the user share it by SMS, e-mail, Facebook or
 * WhatsApp, logging each send through a view model bound to one gadget. The companion's show packs
 * the text and gadget id into a bundle and starts a themed activity that hosts this fragment. When
 * the view is created, the text may gain a referral link line, and that final text is what every
 * channel sends. SMS and e-mail first need READ_CONTACTS and then open a multi-contact picker. The
 * picker's result comes back in onActivityResult under the same request code that was used for the
 * permission request.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.PermissionUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.wafflecopter.multicontactpicker.MultiContactPicker
import kotlinx.android.synthetic.main.fragment_gadget_notificator_send.*

class NotificatorSendTemplateFragment : BaseRealmGadgetFragment() {
    // Assigned in onCreate, so any use before onCreate fails as an uninitialized lateinit.
    private lateinit var mViewModel: NotificatorLogViewModel
    private var mGadgetId: Long = 0
    // The final message text, rebuilt in onViewCreated and read by all four send paths.
    private var mText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when there are no arguments; this has to run before initViewModel
        // because the factory receives the id.
        mGadgetId = arguments?.getLong("gadget_id") ?: 0
        initViewModel()
    }

    private fun initViewModel() {
        // The factory gets the application and the gadget id, so every log entry created here
        // belongs to that gadget.
        mViewModel = ViewModelProviders.of(this, NotificatorLogViewModel.Factory(requireActivity().application, mGadgetId)).get(NotificatorLogViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_notificator_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.send))
        // The referral line is added only when both hold: a field with key "referral_link" exists
        // in the realm, and the current user has a non-blank refLink.
        val referralFieldKey = realm.where(EndUserField::class.java)
                .equalTo("key", "referral_link")
                .findFirst()
        val refLink = RealmUser.getUser()?.refLink

        // Starts again from the argument text each time the view is created, so recreating the
        // view does not append the referral line twice.
        mText = (arguments?.getString(ARG_TEXT) ?: "")
        if (referralFieldKey != null && !refLink.isNullOrBlank()) {
            // Example: text "Hello" with refLink "abc" becomes "Hello", a newline, the localized
            // referral label, a colon and "abc".
            mText += "\n${getString(R.string.referral_link)}: $refLink"
        }

        tvText.text = mText
        btnSendSms.setOnClickListener(mSendListener)
        btnSendEmail.setOnClickListener(mSendListener)
        btnSendFacebook.setOnClickListener(mSendListener)
        btnSendWhatsapp.setOnClickListener(mSendListener)
    }

    private fun sendToWhatsApp() {
        IntentUtils.sendWhatsApp(activity, mText)
        // No contact is picked for this channel, so the log gets null instead of recipient names.
        mViewModel.createLog(null, NotificatorLog.MARKER_TYPE_WHATSAPP)
    }

    private fun sendToFacebook() {
        IntentUtils.sendToFacebook(activity, mText)
        mViewModel.createLog(null, NotificatorLog.MARKER_TYPE_FB)
    }

    private fun showContactPicker(filter: Int, requestCode: Int) {
        MultiContactPicker.Builder(this)
                .filter(filter)
                .showPickerForResult(requestCode)
    }

    // Picker filter codes: 2 for SMS recipients, 1 for e-mail recipients
    private val mSendListener = View.OnClickListener { v ->
        when (v?.id) {
            R.id.btnSendSms -> {
                // Without the permission, the request reuses the picker's request code so
                // onRequestPermissionsResult knows which picker to open once it is granted.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    showContactPicker(2, CONTACT_PICKER_SMS_REQUEST)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), CONTACT_PICKER_SMS_REQUEST)
                }
            }
            R.id.btnSendEmail -> {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    showContactPicker(1, CONTACT_PICKER_EMAIL_REQUEST)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), CONTACT_PICKER_EMAIL_REQUEST)
                }
            }
            R.id.btnSendFacebook -> sendToFacebook()
            R.id.btnSendWhatsapp -> sendToWhatsApp()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If the grant check fails nothing happens, and the user has to tap the button again.
        if (PermissionUtils.allPermissionsGranted(grantResults, 1)) {
            if (requestCode == CONTACT_PICKER_SMS_REQUEST) {
                showContactPicker(2, CONTACT_PICKER_SMS_REQUEST)
            } else if (requestCode == CONTACT_PICKER_EMAIL_REQUEST) {
                showContactPicker(1, CONTACT_PICKER_EMAIL_REQUEST)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks or a missing data intent are ignored, so nothing is logged or sent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                CONTACT_PICKER_SMS_REQUEST -> processSmsResult(data)
                CONTACT_PICKER_EMAIL_REQUEST -> processEmailResult(data)
            }
        }
    }

    private fun processSmsResult(data: Intent) {
        val list = MultiContactPicker.obtainResult(data)
        // The log stores display names joined with ", ", e.g. "Ann, Bob", and is written before
        // the SMS intent is launched.
        mViewModel.createLog(list.map { it.displayName }.joinToString(), NotificatorLog.MARKER_TYPE_SMS)
        // Takes only the first phone number of each picked contact, in the picker's order.
        val recipientList = list.map { it.phoneNumbers.first() }.toTypedArray()

        IntentUtils.sendSmsMultiple(activity, recipientList, mText)
    }

    private fun processEmailResult(data: Intent) {
        val list = MultiContactPicker.obtainResult(data)
        mViewModel.createLog(list.map { it.displayName }.joinToString(), NotificatorLog.MARKER_TYPE_EMAIL)
        // Takes only the first e-mail address of each picked contact.
        val recipientList = list.map { it.emails.first() }.toTypedArray()

        IntentUtils.sendEmailMultiple(activity, recipientList, mText)
    }

    companion object {
        /**
         * These values serve both as permission request codes and as activity request codes, so
         * SMS and e-mail must keep distinct values.
         */
        const val CONTACT_PICKER_SMS_REQUEST = 1
        const val CONTACT_PICKER_EMAIL_REQUEST = 2
        const val ARG_TEXT = "arg_text"

        /**
         * The fragment's class name is passed so the hosting activity can create it; the keys
         * written here must match those read in onCreate and onViewCreated.
         */
        fun show(context: Context, text: String, gadgetId: Long) {
            val bundle = Bundle().apply {
                putLong("gadget_id", gadgetId)
                putString(ARG_TEXT, text)
            }


            context.startActivity(ThemedActivity.getStartIntent(context, NotificatorSendTemplateFragment::class.java.name, bundle))
        }
    }
}
