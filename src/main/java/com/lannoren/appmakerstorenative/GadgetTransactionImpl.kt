/*
 * Routes gadget selections either to a new host activity or to a fragment swap inside the current
 * activity. getStartIntent maps the gadget key to a fragment class through GadgetLoader. When an
 * item id is positive and that fragment is a GadgetParentFragment, it uses the child class
 * instead. The resolved class and key then pick the host activity, which receives both ids in a
 * Bundle. A null key or a fragment that cannot be instantiated yields no intent, so nothing is
 * started.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log

import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import com.lannoren.appmakerstorenative.gadgets.poi.PoiDetailFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.utils.Toaster

import org.jetbrains.anko.AnkoLogger

class GadgetTransactionImpl(private val activity: FragmentActivity) :
        OnGadgetFragmentInteractionListener, OnGadgetChildFragmentInteractionListener, AnkoLogger {

    /**
     * Top-level selections pass no item id, so itemId stays 0 and the gadget's own fragment opens,
     * never a child.
     */
    override fun onNewGadgetSelected(key: String?, gadgetId: Long) {
        openGadget(key, gadgetId)
    }

    /**
     * A null intent from getStartIntent means nothing is started.
     */
    fun openGadget(key: String?, gadgetId: Long, itemId: Long = 0, isItem: Boolean = false) {
        GadgetTransactionImpl.getStartIntent(activity, key, gadgetId, itemId, isItem)?.let { activity.startActivity(it) }
    }

    /**
     * Both the sub-gadget area and the main container are replaced in one transaction, so with
     * addToBackStack a back press reverses both; the entry is named after the fragment's class.
     */
    override fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?) {
        try {
            activity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.subgadgets, SubGadgetFragment.newInstance(subGadgetIds))
                    .setCustomAnimations(R.animator.ams_transition_enter, R.animator.ams_transition_exit,
                            R.animator.ams_transition_pop_enter, R.animator.ams_transition_pop_exit)
                    .replace(R.id.container, fragment)
                    .apply { if (addToBackStack) addToBackStack(fragment.javaClass.name) }
                    .commit()
        } catch (e: Fragment.InstantiationException) {
            Toaster.showError(activity, "This gadget is not implemented yet")
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // A commit after the activity has saved its state throws IllegalStateException, so the
            // swap is dropped and only logged.
            Log.e("GadgetTransactionImpl", "Fragment already lost state")
        }
    }

    companion object {
        fun getStartIntent(context: Context, key: String?, gadgetId: Long, itemId: Long = 0, isItem: Boolean = false): Intent? {
            // A null key returns before any Bundle is built or any fragment is instantiated.
            if (key == null) return null
            try {
                val args = Bundle()
                // Both ids are always written, so param_id is 0 for a plain gadget open.
                args.putLong("gadget_id", gadgetId)
                args.putLong("param_id", itemId)

                val fragmentClass = GadgetLoader.getFragmentNameByKey(key)

                // The instance is only inspected for its type and then discarded; only a class
                // name goes into the intent.
                val gadgetFragment = Fragment.instantiate(context, fragmentClass)
                val gadgetChildFragmentClass = when {
                    // For example, itemId 5 on a GadgetParentFragment yields
                    // getChildFragmentClass(isItem); itemId 0, or a fragment that is not a parent,
                    // keeps fragmentClass.
                    itemId > 0 && gadgetFragment is GadgetParentFragment -> gadgetFragment.getChildFragmentClass(isItem).name
                    else -> fragmentClass
                }

                // The POI check runs on the resolved class before the key check, so a
                // PoiDetailFragment opens without an action bar even under the take_away key.
                return when {
                    gadgetChildFragmentClass == PoiDetailFragment::class.java.name ->
                        GadgetActivityNoActionBar.getStartIntent(context, gadgetChildFragmentClass, args)
                    key == "take_away" ->
                        TakeAwayActivity.getStartIntent(context, gadgetChildFragmentClass, args)
                    else -> GadgetActivity.getStartIntent(context, gadgetChildFragmentClass, args)
                }
            } catch (e: Fragment.InstantiationException) {
                // A toast needs an Activity, so other contexts only print the stack trace.
                if (context is Activity) Toaster.showError(context, "This gadget is not implemented yet")
                e.printStackTrace()
                return null
            }
        }
    }
}
