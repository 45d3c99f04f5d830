/*
 * Hosts the Aparat gadget's channel and video tabs as a bottom radio group that swaps an
 * AparatListFragment into its own child container. The checked tab's id is kept in mCurrentTab,
 * saved with the instance state and checked again when the view is created, and onCheckedChanged
 * loads the list for it. Back presses go to the child back stack first, so a drill-down is undone
 * before the gadget is left.
 */
package com.lannoren.appmakerstorenative.gadgets.aparat

import android.os.Bundle
import android.support.annotation.IdRes
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.lannoren.appmakerstorenative.OnBackPressedListener
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

class AparatMainFragment : BaseRealmGadgetFragment(), RadioGroup.OnCheckedChangeListener, OnBackPressedListener {

    /**
     * Holds the view id of the checked radio button, not a tab index.
     */
    private var mCurrentTab: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_aparat_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDefaultTitle()

        val rgBottomBar = view.findViewById<View>(R.id.rgBottomBar) as RadioGroup
        rgBottomBar.setOnCheckedChangeListener(this)

        // On a fresh start there is no saved state, so the video tab is the default.
        mCurrentTab = savedInstanceState?.getInt(ARG_CURRENT_TAB) ?: R.id.rbVideo
        rgBottomBar.check(mCurrentTab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_CURRENT_TAB, mCurrentTab)
    }

    override fun onCheckedChanged(group: RadioGroup, @IdRes checkedId: Int) {
        mCurrentTab = checkedId
        when (checkedId) {
            R.id.rbChannel -> openListFragment("channel")
            R.id.rbVideo -> openListFragment("video")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow acts as a back press on the activity.
        return if (item?.itemId == android.R.id.home) {
            activity?.onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(): Boolean {
        // Returns true only when a child entry was popped, which marks the press as consumed;
        // false leaves the press to the caller.
        return if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
            true
        } else false
    }

    private fun openListFragment(type: String) {
        // Pops one child back-stack entry, if there is one, so a channel's video list is cleared
        // before the new tab's list replaces the container. This replace is not added to the back
        // stack, so Back never switches tabs.
        onBackPressed()
        childFragmentManager
                .beginTransaction()
                .replace(R.id.container, AparatListFragment.newInstance(gadgetId, parentId, type))
                .commit()
    }

    companion object {

        const val ARG_CURRENT_TAB = "arg_current_tab"

    }

}
