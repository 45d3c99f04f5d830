/*
 * Runs a one-screen form for a delivery address. The location passed in the arguments selects add
 * or edit mode. Save validates the address field and sends a create or update request, and Remove
 * sends a remove request. Both go through save, which shows progress, runs the request on the
 * spice manager and, on success, returns the address as the hosting activity's result and finishes
 * it. startInActivityForResult packs the arguments and opens the form in a ThemedActivity.
 */
package com.lannoren.appmakerstorenative.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.network.request.CreateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.RemoveDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.UpdateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * Adds a delivery address (none given) or edits or removes one; the saved or removed address is
 * the activity's result (ARG_LOCATION, with ARG_REMOVED when removed).
 */
class DeliveryLocationFragment : BaseAppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_delivery_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null in add mode; the title, the prefilled text and the Remove button all follow from
        // it.
        val location: DeliveryLocation? = arguments?.getParcelable(ARG_LOCATION)
        ActionBarUtils.setTitle(activity, getString(if (location == null) R.string.add_delivery_address else R.string.edit_delivery_address))
        val etAddress = view.findViewById<MaterialEditText>(R.id.etAddress)
        etAddress.setText(location?.address)

        val validator = METMassValidator()
        validator.add(etAddress, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            if (validator.validate()) {
                // In edit mode this changes the location from the arguments in place. An id of 0
                // then selects the create request and any other id the update request, so a
                // location with id 7 is sent as an update.
                val changed = location ?: DeliveryLocation()
                changed.address = etAddress.text.toString()
                save(if (changed.id == 0L) CreateDeliveryLocationRequest(changed) else UpdateDeliveryLocationRequest(changed), false)
            }
        }

        val btnRemove = view.findViewById<View>(R.id.btnRemove)
        // arguments is read only when location is non-null, and location came from the arguments.
        // The button is hidden in add mode, where there is nothing to remove, or when the caller
        // asks for it.
        btnRemove.visibility = if (location == null || arguments!!.getBoolean(ARG_HIDE_REMOVE)) View.GONE else View.VISIBLE
        // location!! holds here because the button is gone when location is null. The local
        // location is passed as sent, so the result carries the removed address whatever the
        // response contains.
        btnRemove.setOnClickListener { save(RemoveDeliveryLocationRequest(location!!.id), true, location) }
    }

    /**
     * Runs the request and finishes with the address as the result.
     */
    private fun save(request: BaseRetrofitRequest<DeliveryLocation>, removed: Boolean, sent: DeliveryLocation? = null) {
        startProgress()
        spiceManager.execute(request, object : BaseErrorRequestListener<DeliveryLocation>(activity) {
            override fun onRequestSuccess(result: DeliveryLocation?) {
                super.onRequestSuccess(result)
                // sent takes precedence over the response; for create and update it is null, so
                // the server's returned location goes back to the caller.
                val data = Intent().putExtra(ARG_LOCATION, sent ?: result).putExtra(ARG_REMOVED, removed)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }

            // Stops the progress whatever the success flag says, so a failed request does not
            // leave the form loading.
            override fun onRequestFinished(success: Boolean) {
                stopProgress(false)
            }
        })
    }

    companion object {
        const val ARG_LOCATION = "arg_location"
        const val ARG_REMOVED = "arg_removed"
        const val ARG_HIDE_REMOVE = "arg_hide_remove"
        /**
         * The caller matches this code in its onActivityResult to pick up ARG_LOCATION and
         * ARG_REMOVED.
         */
        const val REQUEST_CODE = 14

        /**
         * Opens the form in its own screen for the fragment's result; a null location adds a new one.
         */
        fun startInActivityForResult(fragment: Fragment, gadgetId: Long, location: DeliveryLocation?, hideRemove: Boolean) {
            val args = Bundle()
            // Stored under the literal "gadget_id", the same key as
            // BaseRealmGadgetFragment.ARG_GADGET_ID; this fragment does not read it back.
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_LOCATION, location)
            args.putBoolean(ARG_HIDE_REMOVE, hideRemove)
            fragment.startActivityForResult(ThemedActivity.getStartIntent(fragment.activity!!,
                    DeliveryLocationFragment::class.java.name, args), REQUEST_CODE)
        }
    }
}
