/*
 * Runs as a dialog. newInstance turns the order's delivery type string into TYPE_PICK_UP or
 * TYPE_DELIVERY. onCreateView restores that choice and any typed new address. onActivityCreated
 * fetches the signed-in user's saved addresses and refills the spinner, whose position 0 always
 * means a new address. submit validates the choice, builds the result intent and dismisses the
 * dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.DeliveryLocationsRequest
import com.lannoren.appmakerstorenative.data.user_realm.UserToken

/**
 * Picks pick-up or delivery, and for delivery one of the user's saved addresses or a new one; the
 * choice goes to the host activity (a DeliveryChooserListener) as an intent: ARG_DELIVERY_TYPE
 * (1 pick-up, 2 delivery) and ARG_LOCATION (a new address has id 0).
 */
class TakeAwayDeliveryChooserFragment : BaseDialogFragment() {

    /**
     * The host activity has to implement this. If it does not, submit still dismisses the dialog,
     * but the choice goes nowhere.
     */
    interface DeliveryChooserListener {
        fun onDeliveryChosen(intent: Intent?)
    }

    companion object {
        const val ARG_DELIVERY_TYPE = "arg_delivery_type"
        const val ARG_LOCATION = "arg_location"
        const val TYPE_PICK_UP = 1
        const val TYPE_DELIVERY = 2

        fun newInstance(deliveryType: String?, location: DeliveryLocation?): TakeAwayDeliveryChooserFragment {
            val args = Bundle()
            // Any value other than "pick_up", null included, opens the dialog on delivery.
            args.putInt(ARG_DELIVERY_TYPE, if (deliveryType == "pick_up") TYPE_PICK_UP else TYPE_DELIVERY)
            args.putParcelable(ARG_LOCATION, location)
            val fragment = TakeAwayDeliveryChooserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Saved addresses, in server order. Spinner position p > 0 maps to index p − 1.
     */
    private val mLocations = ArrayList<DeliveryLocation>()
    private lateinit var rgDeliveryType: RadioGroup
    private lateinit var spLocations: Spinner
    private lateinit var etNewAddress: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_take_away_delivery_chooser, container, false)
        rgDeliveryType = view.findViewById(R.id.rgDeliveryType)
        spLocations = view.findViewById(R.id.spLocations)
        etNewAddress = view.findViewById(R.id.etNewAddress)
        val llAddress = view.findViewById<View>(R.id.llAddress)
        // Registered before the check below, so that call can already show or hide the address
        // block.
        rgDeliveryType.setOnCheckedChangeListener { _, checkedId ->
            llAddress.visibility = if (checkedId == R.id.rbDelivery) View.VISIBLE else View.GONE
        }
        val args = arguments!!
        rgDeliveryType.check(if (args.getInt(ARG_DELIVERY_TYPE) == TYPE_PICK_UP) R.id.rbPickUp else R.id.rbDelivery)
        // Only a new address (id 0) is restored, into the text field. A saved location is not
        // preselected in the spinner.
        args.getParcelable<DeliveryLocation>(ARG_LOCATION)?.let { if (it.id == 0L) etNewAddress.setText(it.address) }
        showLocations()
        view.findViewById<View>(R.id.btnSubmit).setOnClickListener { submit() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Guests get no request. They can only type a new address.
        if (UserToken.isAuthorized()) {
            spiceManager.execute(DeliveryLocationsRequest(), object : RequestListener<DeliveryLocation.DeliveryLocationList> {
                override fun onRequestSuccess(result: DeliveryLocation.DeliveryLocationList?) {
                    // The isAdded check drops an answer that arrives after the dialog is gone. A
                    // failure is ignored, leaving just the new-address entry.
                    if (result != null && isAdded) {
                        mLocations.addAll(result)
                        showLocations()
                    }
                }

                override fun onRequestFailure(throwable: Throwable) {}
            })
        }
    }

    /**
     * The first entry stands for a new address, typed below.
     */
    private fun showLocations() {
        // A saved location without an address shows as an empty entry, so the positions still
        // match mLocations.
        val names = listOf(getString(R.string.take_away_new_address)) + mLocations.map { it.address ?: "" }
        spLocations.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, names)
        // With no saved addresses the spinner stays hidden, so its position stays 0 and submit
        // takes the typed address.
        spLocations.visibility = if (mLocations.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun submit() {
        val intent = Intent()
        if (rgDeliveryType.checkedRadioButtonId == R.id.rbPickUp) {
            intent.putExtra(ARG_DELIVERY_TYPE, TYPE_PICK_UP)
        } else {
            val position = spLocations.selectedItemPosition
            // Example: position 2 picks mLocations[1]. Position 0 falls through to the typed
            // address.
            val location = if (position > 0) {
                mLocations[position - 1]
            } else {
                val address = etNewAddress.text.toString().trim()
                // A blank or whitespace-only address marks the field and returns, so the dialog
                // stays open.
                if (address.isEmpty()) {
                    etNewAddress.error = getString(R.string.formvalidations_empty)
                    return
                }
                // Id 0 marks the address as new. The same test in onCreateView uses it to restore
                // the text.
                DeliveryLocation(0, address, null, null)
            }
            intent.putExtra(ARG_DELIVERY_TYPE, TYPE_DELIVERY)
            intent.putExtra(ARG_LOCATION, location)
        }
        (activity as? DeliveryChooserListener)?.onDeliveryChosen(intent)
        dismiss()
    }
}
