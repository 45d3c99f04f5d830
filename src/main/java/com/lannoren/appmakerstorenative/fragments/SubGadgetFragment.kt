/*
 * Builds a horizontal strip of gadgets from the ids passed in the arguments. onCreateView looks up
 * each id in the default realm and copies the found gadgets out before the realm closes. It
 * returns no view when no ids were given or none match a stored gadget. A tap passes the gadget's
 * key and id to GadgetTransactionImpl, which opens it.
 */
package com.lannoren.appmakerstorenative.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.GadgetTransactionImpl
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.SubGadgetAdapter
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong

import io.realm.Realm

/**
 * The strip of sub-gadgets under a gadget screen; a tap opens that gadget. No ids, no strip.
 */
class SubGadgetFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ids = arguments?.getLongArray(ARG_SUB_GADGET_IDS) ?: return null
        // Ids with no stored gadget are dropped and the order of the rest is kept: ids [5, 9, 3]
        // with 9 missing give gadgets 5 then 3.
        val gadgets = Realm.getDefaultInstance().use { realm ->
            ids.toList().mapNotNull { id -> realm.where(RealmGadget::class.java).equalTo("id", id).findFirst()?.let { realm.copyFromRealm(it) } }
        }
        if (gadgets.isEmpty()) return null

        val recyclerView = inflater.inflate(R.layout.fragment_subgadgets, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = SubGadgetAdapter(this, gadgets) { gadget ->
            GadgetTransactionImpl(activity!!).onNewGadgetSelected(gadget.key, gadget.id)
        }
        return recyclerView
    }

    companion object {
        private const val ARG_SUB_GADGET_IDS = "arg_sub_gadget_ids"

        fun newInstance(subGadgetIds: List<RealmLong>?): Fragment {
            val args = Bundle()
            // A null list stores a null array, which onCreateView takes as no strip.
            args.putLongArray(ARG_SUB_GADGET_IDS, subGadgetIds?.map { it.value }?.toLongArray())
            val fragment = SubGadgetFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
