/*
 * Shows a list of discounts handed in through the fragment arguments and returns the one the user
 * taps to the caller of the hosting activity. newInstance packs the list under ARG_DISCOUNTS,
 * onViewCreated reads it back into a DiscountSpinnerAdapter, and onListItemClick puts the chosen
 * Discount under ARG_DISCOUNT with RESULT_OK before finishing the activity.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ListView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.DiscountSpinnerAdapter
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class TakeAwayDiscountChooserFragment : ListFragment() {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.additional_discount))
        val adapter = DiscountSpinnerAdapter(activity!!)
        val discounts = arguments?.getParcelableArrayList<Discount>(ARG_DISCOUNTS)
        // Throws if the fragment was created without the ARG_DISCOUNTS list, so it has to be built
        // through newInstance.
        adapter.setData(discounts!!)
        listAdapter = adapter
    }

    override fun onListItemClick(
        l: ListView?,
        v: View?,
        position: Int,
        id: Long
    ) {
        super.onListItemClick(l, v, position, id)
        val discount = listAdapter!!.getItem(position) as Discount
        val intent = Intent()
        intent.putExtra(ARG_DISCOUNT, discount)
        // The result set here reaches the activity's caller once the activity finishes on the next
        // line; with no attached activity both calls are skipped and nothing is returned.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    companion object {
        val ARG_DISCOUNTS = "arg_discounts"
        val ARG_DISCOUNT = "arg_discount"
        val REQUEST_CODE = 12

        fun newInstance(discounts: ArrayList<Discount>): TakeAwayDiscountChooserFragment {
            val args = Bundle()
            args.putParcelableArrayList(ARG_DISCOUNTS, discounts)

            val fragment = TakeAwayDiscountChooserFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
