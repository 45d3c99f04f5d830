/*
 * Shows one QR code gadget item: its image, a content line, an optional action button chosen by
 * the item type, and an HTML description. onViewCreated loads the item through the base class,
 * works on a copy detached from Realm, and keeps the item id for the share menu. The image load
 * waits for the first global layout pass, and the listener removes itself on that first call. The
 * action helpers each write tvQrCodeContent; all except the plain-text one also show btnAction
 * wired to an IntentUtils call.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.ShareUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.bumptech.glide.Glide

class QrcodeContentFragment : BaseRealmGadgetFragment() {
    /**
     * Id of the displayed item. It is set in onViewCreated and later appended to the shared link.
     */
    private var mItemId: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_qrcode_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets onCreateOptionsMenu add the share action for this fragment.
        setHasOptionsMenu(true)

        // When the base class finds no item, the host activity is finished and setup stops here.
        var item = getContentGadgetItem(RealmQrcodeItem::class.java) ?: run {
            activity?.finish()
            return
        }

        // copyFromRealm returns an unmanaged copy, so the listeners created below read plain field
        // values that are not tied to the open Realm instance.
        item = realm.copyFromRealm(item)
        mItemId = item.id

        ActionBarUtils.setTitle(activity, item.name)

        val imageView = requireView().findViewById<ImageView>(R.id.ivQrCode)
        imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so the image loads only once, not on every later
                // layout pass.
                requireView().findViewById<ImageView>(R.id.ivQrCode).viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Loads the original image into the view, and shows ic_no_image if the load fails.
                Glide.with(activity).load(item.image?.original)
                        .error(R.drawable.ic_no_image)
                        .into(requireView().findViewById(R.id.ivQrCode))
            }
        })

        // Any type other than the five constants leaves the content text empty and the action
        // button untouched.
        if (item.type != null) {
            when (item.type) {
                URL -> actionUrl(item.link)
                EMAIL -> actionEmail(item.email)
                TEXT -> actionText(item.text)
                PHONE -> actionPhone(item.phone)
                SMS -> actionSms(item.smsPhone, item.smsText)
            }
        }

        val webView = requireView().findViewById<CustomWebView>(R.id.webViewDescription)
        // The description is loaded as HTML into the custom web view, whatever the item type.
        webView.loadData(item.description)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the share_action menu on top of whatever the superclass put in.
        inflater?.inflate(R.menu.share_action, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Only the share item is handled here. Anything else, including a null item (whose id is
        // then null), goes to the superclass.
        if (id != R.id.menu_item_share) {
            return super.onOptionsItemSelected(item)
        }
        // Joins the fixed prefix, QRCODE and the item id. For example, id 42 makes the string end
        // in "#qrcode-42".
        val sharedUrl = " http://apps.example/appm/APP_ID" + QRCODE + mItemId
        ShareUtils.shareText(activity, sharedUrl)
        return true
    }

    /**
     * The link text is made tappable by Linkify, and the action button opens the same link.
     */
    private fun actionUrl(link: String?) {
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).text = link
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.tvQrCodeContent), Linkify.ALL)
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).linksClickable
        enableActionBtn(getString(R.string.go_site),
                View.OnClickListener {
                    IntentUtils.openLink(activity, link) })
    }


    /**
     * A single listener serves both the content text and the button, so tapping either one starts
     * an email to the same address.
     */
    private fun actionEmail(emailAddress: String?) {
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).text = emailAddress
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.tvQrCodeContent), Linkify.ALL)
        val emailAction = View.OnClickListener { IntentUtils.sendEmail(activity, emailAddress) }
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).setOnClickListener(emailAction)
        enableActionBtn(getString(R.string.send_mail), emailAction)
    }

    private fun actionText(text: String?) {
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).text = text
    }

    /**
     * Shows the number, and the button starts a call to it.
     */
    private fun actionPhone(phone: String?) {
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).text = phone
        enableActionBtn(getString(R.string.call),
                View.OnClickListener { IntentUtils.callPhone(activity, phone) })
    }

    /**
     * Only the message text is displayed. The phone number reaches the user only through the
     * button's send action.
     */
    private fun actionSms(phone: String?, text: String?) {
        requireView().findViewById<TextView>(R.id.tvQrCodeContent).text = text
        enableActionBtn(getString(R.string.send_sms),
                View.OnClickListener { IntentUtils.sendSms(activity, phone, text) })
    }

    /**
     * Makes the shared action button visible and replaces its label and listener, so the most
     * recent call decides what the button does.
     */
    private fun enableActionBtn(textActionBtn: String, actionListener: View.OnClickListener) {
        requireView().findViewById<ThemedButton>(R.id.btnAction)?.visibility = View.VISIBLE
        requireView().findViewById<ThemedButton>(R.id.btnAction).text = textActionBtn
        requireView().findViewById<ThemedButton>(R.id.btnAction).setOnClickListener(actionListener)
    }

    companion object {

        /**
         * Hash fragment placed just before the item id in the shared link.
         */
        const val QRCODE = "#qrcode-"

        /**
         * The five values below are compared with item.type to choose the action helper.
         */
        const val URL = "url"
        const val TEXT = "text"
        const val SMS = "sms"
        const val PHONE = "phone"
        const val EMAIL = "email"

        /**
         * The arguments bundle stays empty. The item to show is looked up by getContentGadgetItem
         * in the base class.
         */
        fun newInstance(): QrcodeContentFragment {

            val args = Bundle()

            val fragment = QrcodeContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
