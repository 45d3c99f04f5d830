package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener

import io.realm.Realm

/**
 * Hosts a gadget's fragments: the one named in the start intent, then its children, with the
 * sub-gadget strip.
 */
open class BaseGadgetActivity : BaseAppActivity(), OnGadgetChildFragmentInteractionListener {

    /**
     * This is 0 when the start intent has no "gadget_id". initGadget then runs only if a gadget
     * with id 0 is stored.
     */
    protected var mGadgetId: Long = 0
    private var mPoppingBackStack = false

    fun getGadgetId(): Long = mGadgetId

    fun initBaseUI() {
        mGadgetId = intent.getLongExtra("gadget_id", 0)
        // The Realm closes when the block ends, and the managed gadget becomes invalid with it.
        // initGadget must copy whatever it keeps.
        Realm.getDefaultInstance().use { realm ->
            realm.where(RealmGadget::class.java).equalTo("id", mGadgetId).findFirst()?.let { initGadget(it) }
        }
    }

    /**
     * Called by initBaseUI with the gadget this activity shows.
     */
    open fun initGadget(gadget: RealmGadget) {
    }

    /**
     * Shows the fragment named in the start intent; its arguments are the intent's extras.
     */
    fun loadBundleFragment(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the fragment itself. Replacing it again
        // would discard the restored fragment's state.
        if (savedInstanceState != null) return
        // This fails if ARG_FRAGMENT_NAME is missing or does not name a Fragment class.
        val fragment = Fragment.instantiate(this, intent.getStringExtra(ARG_FRAGMENT_NAME), intent.extras)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?) {
        GadgetTransactionImpl(this).onGadgetChildSelected(fragment, addToBackStack, subGadgetIds)
    }

    fun setPoppingBackStack(popping: Boolean) {
        mPoppingBackStack = popping
    }

    fun isPoppingBackStack(): Boolean = mPoppingBackStack

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // Only the fragment in R.id.container is asked. A true answer from it stops the activity's
        // own Back.
        if (fragment is OnBackPressedListener && fragment.onBackPressed()) return
        super.onBackPressed()
    }

    companion object {
        const val ARG_FRAGMENT_NAME = "arg_fragment_name"

        /**
         * The bundle becomes the intent's extras, so extras put on the intent later (e.g.
         * "arg_auto_open_url") reach the fragment too.
         */
        fun getStartIntent(context: Context, fragmentName: String, bundle: Bundle, activityClass: Class<out Activity>): Intent =
                Intent(context, activityClass).putExtras(bundle).putExtra(ARG_FRAGMENT_NAME, fragmentName)
    }
}
