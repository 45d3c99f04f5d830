/*
 * Shows the user's delivery locations in a list and opens DeliveryLocationFragment to edit one or
 * create a new one. Views are bound in onViewCreated, then the adapter is set up and the locations
 * are requested. The request listener fills the adapter and hides the progress view. Results
 * coming back from the edit screen are passed straight to the adapter.
 */
package com.lannoren.appmakerstorenative.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.DeliveryLocationsAdapter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation.DeliveryLocationList
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.DeliveryLocationsRequest
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class MyDeliveryLocationsFragment : BaseAppFragment(), View.OnClickListener {

    private var mAdapter: DeliveryLocationsAdapter? = null
    private var btnCreateLocation: Button? = null
    private var rvDeliveryLocations: RecyclerView? = null
    /**
     * This view is looked up in the host activity rather than in this layout, so it stays null if
     * the activity has no such view.
     */
    private var flProgressContainer: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_my_delivery_locations, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnCreateLocation = view.findViewById<View>(R.id.btnCreateLocation) as Button
        flProgressContainer = activity!!.findViewById(android.R.id.progress)
        rvDeliveryLocations = view.findViewById<View>(R.id.rvDeliveryLocations) as RecyclerView
        btnCreateLocation?.setOnClickListener(this)
        initRecyclerView()
        fetchDeliveryLocations()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.my_delivery_addresses))
    }

    private fun startDeliveryLocationFragment(location: DeliveryLocation?) {
        // A null location opens the screen for a new address, and a location from the adapter's
        // click callback opens it for editing.
        DeliveryLocationFragment.startInActivityForResult(this, 0L, location, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded whatever the requestCode, leaving the adapter to read resultCode
        // and data.
        mAdapter?.processActivityResult(resultCode, data)
    }

    private fun initRecyclerView() {
        // The adapter is kept when the view is recreated, so the existing list is reattached
        // rather than rebuilt.
        if (mAdapter == null) {
            mAdapter = DeliveryLocationsAdapter(activity!!, {this.startDeliveryLocationFragment(it)})
            mAdapter?.setShowEditIcon(true)
        }
        rvDeliveryLocations?.let { rv ->
            rv.setLayoutManager(LinearLayoutManager(activity))
            rv.setNestedScrollingEnabled(false)
            rv.setAdapter(mAdapter)
        }
    }

    private fun fetchDeliveryLocations() {
        // initRecyclerView must have run first, since mAdapter is asserted non-null. The progress
        // view shows only when the list is still empty.
        if (mAdapter!!.itemCount == 0) {
            flProgressContainer?.visibility = View.VISIBLE
        }

        spiceManager.execute(DeliveryLocationsRequest(),
                object : BaseErrorRequestListener<DeliveryLocationList>(activity) {
                    override fun onRequestFinished(success: Boolean) {
                        super.onRequestFinished(success)
                        // The progress view is hidden here rather than in onRequestSuccess, so it
                        // is hidden whatever the value of success.
                        flProgressContainer?.visibility = View.GONE
                    }

                    override fun onRequestSuccess(deliveryLocations: DeliveryLocationList?) {
                        super.onRequestSuccess(deliveryLocations)
                        mAdapter?.setData(deliveryLocations)
                    }
                })
    }

    override fun onClick(view: View) {
        // Only the create button registers this listener, so a click starts a new location.
        startDeliveryLocationFragment(null)
    }

    companion object {

        /**
         * The arguments bundle is empty because the fragment takes no parameters.
         */
        fun newInstance(): MyDeliveryLocationsFragment {
            val args = Bundle()
            val fragment = MyDeliveryLocationsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
