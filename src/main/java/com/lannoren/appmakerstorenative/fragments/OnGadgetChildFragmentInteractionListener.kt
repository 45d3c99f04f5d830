package com.lannoren.appmakerstorenative.fragments

import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.data.realm.RealmLong

/**
 * Listener for the selection of a gadget child fragment
 */
interface OnGadgetChildFragmentInteractionListener {

    /**
     * Called when a gadget child is selected
     * @param addToBackStack should be this fragment added to the backstack or not
     * @param subGadgetIds ids of the sub gadgets
     */
    fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?)
}
