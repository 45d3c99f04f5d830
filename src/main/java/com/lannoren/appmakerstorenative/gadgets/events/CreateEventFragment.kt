/*
 * Edits an events gadget item, or creates one. onViewCreated fills the fields from the item that
 * getContentGadgetItem returns, if there is one. The date-time picker and the prefill both set the
 * start time through showStartAt. The save button builds the JSON body that SaveEventsItemRequest
 * sends, and on success the fragment pops itself off the back stack. mStartAtMillis is the state
 * these steps share: 0 means no start time has been picked yet.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.SaveEventsItemRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.DateTimePickerDialog
import com.google.gson.JsonObject
import com.rengwuxian.materialedittext.MaterialEditText

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adds an event to the gadget (item id 0) or edits one, for team members.
 */
class CreateEventFragment : BaseRealmGadgetFragment() {

    /**
     * Start time in epoch milliseconds. It is checked against 0L before saving, so an unpicked
     * time blocks the save.
     */
    private var mStartAtMillis = 0L
    private var mBtnStartAt: Button? = null
    /**
     * Label format with a two-digit day, month, four-digit year and a 24-hour time, in the
     * device's default time zone.
     */
    private val mTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_events_create, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etName = view.findViewById<MaterialEditText>(R.id.etName)
        val etAddress = view.findViewById<MaterialEditText>(R.id.etAddress)
        val etDescription = view.findViewById<MaterialEditText>(R.id.etDescription)
        // Kept as a field because showStartAt relabels it both from the prefill and from the
        // picker callback.
        mBtnStartAt = view.findViewById(R.id.btnStartAt)

        val item = getContentGadgetItem(RealmEventsItem::class.java)
        // The title says add or edit depending only on whether an item was found.
        ActionBarUtils.setTitle(activity, getString(if (item == null) R.string.events_add else R.string.events_edit))
        if (item != null) {
            etName.setText(item.name)
            etAddress.setText(item.address)
            etDescription.setText(item.description)
            // This also sets mStartAtMillis, so an edited event can be saved without picking the
            // time again.
            showStartAt(item.startAtMillis)
        }

        mBtnStartAt!!.setOnClickListener {
            val picker = DateTimePickerDialog(activity)
            picker.setOnDateTimePickedListener(object : DateTimePickerDialog.OnDateTimePickedListener {
                override fun onDateTimePicked(dateTimeInMilliseconds: Long) = showStartAt(dateTimeInMilliseconds)

                // Cancelling keeps whatever start time was set before.
                override fun onCanceled() {}
            })
            picker.show()
        }

        val validator = METMassValidator()
        validator.add(etName, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            // The start time is checked first, so the name error shows only once a time has been
            // picked.
            if (mStartAtMillis == 0L) {
                Toaster.showShort(activity, R.string.events_choose_start)
            } else if (validator.validate()) {
                val event = JsonObject()
                event.addProperty("name", etName.text.toString())
                // The server gets whole seconds. For example, 90061500 ms becomes 90061 after
                // integer division, which drops the milliseconds.
                event.addProperty("start_at", mStartAtMillis / 1000)
                event.addProperty("address", etAddress.text.toString())
                event.addProperty("description", etDescription.text.toString())
                // Sent as {"event": {name, start_at, address, description}}.
                val body = JsonObject()
                body.add("event", event)
                save(body)
            }
        }
    }

    private fun showStartAt(millis: Long) {
        mStartAtMillis = millis
        mBtnStartAt?.text = getString(R.string.events_start_at) + ": " + mTimeFormat.format(millis)
    }

    private fun save(body: JsonObject) {
        startProgress()
        // The item is addressed by gadgetId and parentId from the base fragment.
        spiceManager.execute(SaveEventsItemRequest(gadgetId, parentId, body), object : BaseErrorRequestListener<RealmEventsItem>(activity) {
            override fun onRequestSuccess(result: RealmEventsItem?) {
                super.onRequestSuccess(result)
                Toaster.showShort(activity, R.string.events_saved)
                // If the fragment is detached, fragmentManager is null and nothing is popped.
                fragmentManager?.popBackStack()
            }

            override fun onRequestFinished(success: Boolean) {
                stopProgress(false)
            }
        })
    }

    companion object {
        fun newInstance(gadgetId: Long, itemId: Long): Fragment {
            val fragment = CreateEventFragment()
            val args = Bundle()
            args.putLong(ARG_GADGET_ID, gadgetId)
            args.putLong(ARG_PARAM_ID, itemId)
            fragment.arguments = args
            return fragment
        }
    }
}
