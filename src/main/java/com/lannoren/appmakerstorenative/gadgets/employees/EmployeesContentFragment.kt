/*
 * Shows one employee record as a detail screen. onViewCreated fetches the record with
 * getContentGadgetItem and detaches it with copyFromRealm, and setViews then fills in the name,
 * photo, position, HTML description, QR button and contacts. initContacts keeps the first email
 * contact and the first phone contact in the email and phone fields, and sends every other contact
 * to showAdditionalContact as a tappable two-line row. The fields name, urlImage, email and phone
 * are written only while setViews runs. The add-to-address-book button reads them later through
 * addContact and putExtraAndStartActivity.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TwoLineListItem

import com.andexert.expandablelayout.library.ExpandableLayout
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.data.realm.RealmContact
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.ByteArrayOutputStream

class EmployeesContentFragment : BaseRealmGadgetFragment() {

    /**
     * These four fields are written by setViews and initContacts and read when the user taps
     * add-to-address-book. Any that were never set stay null, and the contact intent leaves them
     * out.
     */
    private var name: String? = null
    private var urlImage: String? = null
    private var email: String? = null
    private var phone: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_employees_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If no item is found, the method returns and the inflated layout keeps its default
        // contents.
        val item = getContentGadgetItem(RealmEmployeesItem::class.java) ?: return
        // copyFromRealm gives an unmanaged in-memory copy, so the fields can be read without a
        // live Realm object behind them.
        setViews(getRealm().copyFromRealm(item))
    }

    private fun setViews(item: RealmEmployeesItem) {
        name = item.name
        ActionBarUtils.setTitle(activity, name)

        (view!!.findViewById(R.id.textViewNameEmployeesContent) as TextView).text = name

        // This is null when the item has no photo, and addContact then starts the intent without
        // trying to load an image.
        urlImage = item.photo?.large
        Glide.with(activity)
                .load(urlImage)
                .asBitmap()
                .transform(LogoTransformation(activity))
                .into(view!!.findViewById(R.id.imageViewEmployeesContent) as ImageView)

        (view!!.findViewById(R.id.textViewEmployeesPositionEmployeesContent) as TextView).text = item.employeePosition

        val description = item.description
        // A null or empty description hides the web view instead of loading empty content into it.
        if (TextUtils.isEmpty(description)) {
            (view!!.findViewById(R.id.htmlTextViewDescriptionEmployeesContent) as CustomWebView).visibility = View.GONE
        } else {
            (view!!.findViewById(R.id.htmlTextViewDescriptionEmployeesContent) as CustomWebView).loadData(description)
        }

        (view!!.findViewById(R.id.buttonAddToAddressBookEmployeesContent) as ThemedButton).setOnClickListener { view -> addContact() }


        var qrcode: String? = null
        // The QR button is hidden unless the item has a qrCode whose original value is non-null.
        if (item.qrCode != null)
            qrcode = item.qrCode.original
        if (qrcode == null) {
            (view!!.findViewById(R.id.buttonQrcodeEmployeesContent) as ThemedButton).visibility = View.GONE
        } else {
            // The copy is a val so the lambda captures a non-null String; the var qrcode cannot be
            // smart-cast inside the closure.
            val finalQrcode = qrcode
            (view!!.findViewById(R.id.buttonQrcodeEmployeesContent) as ThemedButton).setOnClickListener { view -> EmployeesQrcodeDialogFragment.newInstance(finalQrcode).show(fragmentManager, "qrcode") }
        }

        val contactsList = item.contacts

        // With no contacts, email and phone stay null, so the address-book intent carries only the
        // name and, if loaded, the photo.
        if (!contactsList.isEmpty()) {
            initContacts(contactsList)
        }

    }

    /**
     * Type decides the role: the first "email" contact gets the email button, the first "phone"
     * contact the phone button, and every other one goes to the expandable list.
     */
    private fun initContacts(contactsList: List<RealmContact>) {
        // Contacts are handled in list order, so the earliest email and the earliest phone take
        // the dedicated buttons.
        for (realmContact in  contactsList) {
            val value = realmContact.value
            when {
                // The email == null guard lets only one contact claim this branch. An empty value
                // still sets email to "", so later email contacts go to the list. For example,
                // with [email "", email "a@x"] the first sets email = "" and attaches no click,
                // and the second becomes a list row.
                email == null && "email" == realmContact.itemType -> {
                    if (!TextUtils.isEmpty(value)) {
                        setEmailClick(view!!.findViewById(R.id.buttonEmailEmployeesContent) as ThemedImageButton, value)
                    }
                    email = value
                }
                phone == null && "phone" == realmContact.itemType -> {
                    if (!TextUtils.isEmpty(value)) {
                        val phoneButton = view!!.findViewById(R.id.buttonPhoneEmployeesContent) as ThemedImageButton
                        // The phone button becomes visible only here, so it stays in its layout
                        // default state when no non-empty phone contact exists.
                        phoneButton.visibility = View.VISIBLE
                        setPhoneClick(view!!.findViewById(R.id.buttonPhoneEmployeesContent) as ThemedImageButton, value)
                    }
                    phone = value
                }
                else -> showAdditionalContact(realmContact)
            }
        }
    }

    private fun showAdditionalContact(contact: RealmContact) {
        // The expandable section becomes visible when the first extra contact arrives; if no
        // contact reaches this method, it keeps its layout visibility.
        val expandableLayout = view!!.findViewById(R.id.expandableLayout) as ExpandableLayout
        expandableLayout.visibility = View.VISIBLE
        val contentView = expandableLayout.contentLayout.findViewById(R.id.content_layout) as LinearLayout
        val value = contact.value
        // The platform simple_list_item_2 layout has a TwoLineListItem root, which the cast below
        // depends on. It is inflated without a parent and attached by addView at the end.
        val view = activity!!.layoutInflater.inflate(
                android.R.layout.simple_list_item_2, null)
        val listItem = view as TwoLineListItem
        listItem.text1.text = contact.label
        listItem.text2.text = value

        // Types other than phone, email and link are still shown with their label and value but
        // get no click action.
        if (contact.itemType != null) {
            when (contact.itemType) {
                "phone" -> setPhoneClick(listItem, value)
                "email" -> setEmailClick(listItem, value)
                "link" -> setLinkClick(listItem, value)
            }
        }
        contentView.addView(listItem)
    }

    private fun addContact() {
        // ACTION_INSERT on the Contacts URI asks the system contact editor to open with the extras
        // prefilled.
        val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        // With a photo URL, the editor is opened only after Glide's callback fires. Without one,
        // it opens at once.
        if (!TextUtils.isEmpty(urlImage)) {
            // into(SIZE_ORIGINAL, SIZE_ORIGINAL) loads the full-size bitmap with no view target,
            // so the result is consumed only by this listener.
            Glide.with(this)
                    .load(urlImage)
                    .asBitmap()
                    .listener(object : RequestListener<String, Bitmap> {
                        // If the load fails, the editor still opens without a photo. Returning
                        // false leaves Glide's default failure handling in place.
                        override fun onException(e: Exception?, model: String, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            putExtraAndStartActivity(intent)
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            val blob = ByteArrayOutputStream()
                            // PNG is lossless, so the quality argument 100 has no effect on the
                            // output.
                            resource.compress(Bitmap.CompressFormat.PNG, 100, blob)
                            val photoBytes = blob.toByteArray()
                            // Insert.DATA takes a list of data rows, each tagged with a MIMETYPE;
                            // here it holds a single photo row.
                            val contactData = ArrayList<ContentValues>()
                            val photoRow = ContentValues()
                            photoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                            photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes);
                            contactData.add(photoRow);

                            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData)
                            putExtraAndStartActivity(intent)
                            return false
                        }
                    }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        } else {
            putExtraAndStartActivity(intent)
        }
    }

    /**
     * A null view gets no listener, and the call does nothing.
     */
    private fun setPhoneClick(view: View?, phoneNumber: String) {
        if (view != null) {
            view.setOnClickListener { v -> IntentUtils.callPhone(activity, phoneNumber) }
        }
    }

    private fun setLinkClick(view: View?, url: String) {
        if (view != null) {
            view.setOnClickListener { v -> IntentUtils.openLink(activity, url) }
        }
    }

    private fun setEmailClick(view: View?, emailAddress: String) {
        if (view != null) {
            view.setOnClickListener { v -> IntentUtils.sendEmail(activity, emailAddress) }
        }
    }


    /**
     * The name is always added. Phone and email are added only when non-empty, so an empty value
     * from initContacts is left out.
     */
    private fun putExtraAndStartActivity(intent: Intent) {
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
        }
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
        }
        IntentUtils.startIntent(activity, intent)
    }


    companion object {

        /**
         * The arguments bundle is empty; the fragment finds its record through
         * getContentGadgetItem, not through arguments.
         */
        fun newInstance(): EmployeesContentFragment {
            val args = Bundle()
            val fragment = EmployeesContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
