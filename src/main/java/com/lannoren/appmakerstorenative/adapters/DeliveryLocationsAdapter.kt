/*
 * Lists delivery addresses from its own list, filled by setData and then patched in place by
 * results from DeliveryLocationFragment, so the screen need not reload. A row shows the address,
 * shows the edit icon only after setShowEditIcon(true), and hands its location to onEdit on tap.
 * Every change redraws the whole list.
 */
package com.lannoren.appmakerstorenative.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.fragments.DeliveryLocationFragment

/**
 * The user's delivery addresses; a tap on one hands it to onEdit.
 */
class DeliveryLocationsAdapter(private val context: Context, private val onEdit: (DeliveryLocation?) -> Unit) :
        RecyclerView.Adapter<DeliveryLocationsAdapter.LocationViewHolder>() {

    private val mData = ArrayList<DeliveryLocation>()
    private var mShowEditIcon = false

    fun setShowEditIcon(show: Boolean) {
        mShowEditIcon = show
        notifyDataSetChanged()
    }

    fun setData(data: DeliveryLocation.DeliveryLocationList?) {
        // The list is cleared and refilled rather than replaced, so the adapter keeps its own
        // list; a null argument leaves it empty.
        mData.clear()
        data?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Applies the result of DeliveryLocationFragment: a saved address is added or replaces the one
     * with its id, a removed one leaves the list.
     */
    fun processActivityResult(resultCode: Int, data: Intent?) {
        // Canceled results, and results without data or without a location, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val location = data.getParcelableExtra<DeliveryLocation>(DeliveryLocationFragment.ARG_LOCATION) ?: return
        val index = mData.indexOfFirst { it.id == location.id }
        when {
            // Matching is by id, and the removed flag is checked first. E.g. with ids [4, 9]: id 9
            // flagged removed leaves [4], id 9 unflagged replaces entry 9, id 12 is appended, and
            // id 12 flagged removed changes nothing.
            data.getBooleanExtra(DeliveryLocationFragment.ARG_REMOVED, false) -> if (index >= 0) mData.removeAt(index)
            index >= 0 -> mData[index] = location
            else -> mData.add(location)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder =
            LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_delivery_location, parent, false))

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = mData[position]
        holder.tvAddress.text = location.address
        holder.ivEdit.visibility = if (mShowEditIcon) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onEdit(location) }
    }

    class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        val ivEdit: ImageView = view.findViewById(R.id.ivEdit)
    }
}
