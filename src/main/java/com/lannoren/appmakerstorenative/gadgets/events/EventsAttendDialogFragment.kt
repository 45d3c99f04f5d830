/*
 * Shows an alert dialog that collects a name, email, optional photo and message, and posts them as
 * a new attendee of one event item through the spice manager. newInstance stores the gadget and
 * item ids in the arguments, and onCreate reads them back with the current user token.
 * onCreateDialog builds the form and its validators, then onStart attaches the real
 * positive-button handler. attendRequest sends the form and, on success, tells the target fragment
 * and closes the dialog. Photo picking is delegated to ChooseImageHelper, which also receives the
 * permission and activity results forwarded here.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.EventsCreateAttendeeRequest
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter
import com.lannoren.appmakerstorenative.utils.BitmapUtils
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.rengwuxian.materialedittext.MaterialEditText

import java.io.ByteArrayOutputStream
import java.util.HashMap

class EventsAttendDialogFragment : BaseDialogFragment() {
    private var mInflater: LayoutInflater? = null
    private var mItemId: Long = 0
    private var mGadgetId: Long = 0
    private var mNameView: MaterialEditText? = null
    private var mEmailView: MaterialEditText? = null
    private var mLayoutPhoto: LinearLayout? = null
    private var mButtonAddPhoto: Button? = null
    internal var mImageViewPhoto: ImageView? = null
    private var mMessageView: MaterialEditText? = null
    private var mProgressBar: ProgressBar? = null
    private var mUserToken: String? = null
    private var mValidator: METMassValidator? = null
    private var mChooseImageHelper: ChooseImageHelper? = null
    internal var mImageUri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both ids fall back to -1 when the argument is missing; newInstance always puts both.
        mItemId = arguments!!.getLong("current_item_id", -1)
        mGadgetId = arguments!!.getLong("gadget_id", -1)
        // A null token marks a guest: it shows the photo section here and is the only case in
        // which attendRequest sends a photo.
        mUserToken = UserToken.getStaticToken()
        mChooseImageHelper = ChooseImageHelper(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mChooseImageHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val view = mInflater!!.inflate(R.layout.fragment_gadget_events_attend, null)
        mNameView = view.findViewById(R.id.events_name) as MaterialEditText
        mEmailView = view.findViewById(R.id.events_email) as MaterialEditText

        mLayoutPhoto = view.findViewById(R.id.events_layout_photo) as LinearLayout
        mButtonAddPhoto = view.findViewById(R.id.events_button_add_photo) as Button
        mImageViewPhoto = view.findViewById(R.id.events_image_view_photo) as ImageView
        mMessageView = view.findViewById(R.id.events_message) as MaterialEditText
        mProgressBar = view.findViewById(R.id.progressBar) as ProgressBar

        mValidator = METMassValidator()
        val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
        mValidator!!.add(mEmailView, emptyValidator)
        // The email field gets both the empty and the format check, while the shared empty check
        // also covers the name; the message has no validator and may be sent blank.
        mValidator!!.add(mEmailView, METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))
        mValidator!!.add(mNameView, emptyValidator)

        mButtonAddPhoto!!.setOnClickListener { mChooseImageHelper?.selectImage() }

        // A photo can only be attached by guests; logged-in users get their profile data filled in
        if (mUserToken == null) {
            mLayoutPhoto!!.visibility = View.VISIBLE
            mNameView!!.requestFocus()
        } else {
            mLayoutPhoto!!.visibility = View.GONE
            mMessageView!!.requestFocus()
            // The fields are filled from RealmUser.getUser() right after this call; when no user
            // is stored they stay empty for the user to type.
            LoginUpdateUserInfo.updateUserFromServer(spiceManager)
            val user = RealmUser.getUser()
            if (user != null) {
                mEmailView!!.setText(user.email)
                mNameView!!.setText(user.login)
            }
        }

        mImageViewPhoto!!.setOnLongClickListener {
            AlertDialog.Builder(activity!!).setMessage(R.string.events_remove_photo)
                    .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        mImageUri = null
                        mImageViewPhoto?.setImageDrawable(null)
                        changeButtonAvatarTitle()
                    }.show()

            return@setOnLongClickListener false
        }

        // The button gets no listener here, because a listener set through the builder would close
        // the dialog even when validation fails; onStart replaces it once the button exists.
        builder.setPositiveButton(R.string.events_attend, null)
                .setNegativeButton(R.string.events_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setView(view).setTitle(R.string.events_attend)
        return builder.create()
    }

    internal fun changeButtonAvatarTitle() {
        // The label follows mImageUri, so it must be called after every change to that field, as
        // both the remove action and onActivityResult do.
        mButtonAddPhoto!!.text = if (mImageUri == null) getString(R.string.events_add_photo) else getString(R.string.events_change_photo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous image and label untouched.
        if (Activity.RESULT_OK == resultCode) {
            mImageUri = mChooseImageHelper!!.onActivityResult(requestCode, data)
            Glider.show(activity, mImageUri, mImageViewPhoto)
            changeButtonAvatarTitle()
        }
    }

    override fun onStart() {
        super.onStart()
        // getButton only returns the button once the dialog has been created, which is why the
        // handler is attached here and not in onCreateDialog.
        val dialog = dialog as AlertDialog?
        if (dialog != null) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (positiveButton != null) {
                positiveButton.setOnClickListener(View.OnClickListener {
                    // When any validator fails, nothing is sent and the dialog stays open, since
                    // this listener does not dismiss it.
                    if (mValidator!!.validate()) {
                        attendRequest()
                    }
                })
            }
        }
    }

    /**
     * The target fragment is told through this when the server accepts the attendee; newInstance's
     * type bound requires the target to implement it.
     */
    interface AttendeeActionsListener {
        fun onAttendeeCreated()
    }

    private fun attendRequest() {
        val name = mNameView!!.text.toString()
        val email = mEmailView!!.text.toString()
        val message = mMessageView!!.text.toString()

        // The keys use bracketed form-style names, nesting attendee fields under event.
        val params = HashMap<String, String>()
        params.put("event[attendee][email]", email)
        params.put("event[attendee][fullname]", name)
        params.put("event[attendee][message]", message)
        params.put("event[event_id]", mItemId.toString())
        params.put("event[uuid]", AndroidIdDeviceParameter.generateAndroidId(activity))
        // Logged-in users never send a photo, even if mImageUri was set earlier.
        if (mUserToken == null && mImageUri != null) {
            // The picked image is reduced to a 512 by 512 bitmap, JPEG-compressed at quality 90
            // and Base64-encoded with DEFAULT flags, which also inserts line breaks. If
            // resizeAndCrop returns null, the request goes out without a photo.
            val bitmap = BitmapUtils.resizeAndCrop(mImageUri, 512, 512)
            if (bitmap != null) {
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                params.put("event[attendee][photo_base64]", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT))
            }
        }

        mProgressBar!!.visibility = View.VISIBLE
        // The request result type is Void, so only the success flag passed to onRequestFinished is
        // used.
        spiceManager.execute(EventsCreateAttendeeRequest(mGadgetId, params), object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestFinished(success: Boolean) {
                super.onRequestFinished(success)
                if (mProgressBar != null) {
                    mProgressBar!!.visibility = View.GONE
                }
                val target = targetFragment
                // The dialog closes only on success while the fragment is still added. A null
                // target closes it without a callback, while a target that does not implement the
                // listener leaves it open.
                if (success && this@EventsAttendDialogFragment.isAdded && (target == null || target is AttendeeActionsListener)) {
                    val listener = target as AttendeeActionsListener?
                    listener?.onAttendeeCreated()
                    dialog.dismiss()
                }
            }
        })
    }

    companion object {
        val TAG = "EventsAttendDialogFragment"
        val REQUEST_CODE = 22

        /**
         * The type bound means the listener must be both a Fragment and an
         * AttendeeActionsListener, so the later cast in attendRequest holds for any instance built
         * here.
         */
        fun <T> newInstance(gadgetId: Long, itemId: Long, listener: T): EventsAttendDialogFragment where T : Fragment, T : AttendeeActionsListener {
            val fragment = EventsAttendDialogFragment()
            fragment.setTargetFragment(listener, REQUEST_CODE)
            // The bundle is sized for its two entries, the gadget id and the item id.
            val args = Bundle(2)
            args.putLong("gadget_id", gadgetId)
            args.putLong("current_item_id", itemId)
            fragment.arguments = args
            return fragment
        }
    }
}
