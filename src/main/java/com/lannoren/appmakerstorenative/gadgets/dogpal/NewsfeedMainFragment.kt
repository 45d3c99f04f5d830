/*
 * Hosts four tabs, each of which builds a new child fragment for the same gadget id. Tabs are
 * added in TAB_TITLES order, and showTab maps positions to fragments: 0 and 1 are
 * NewsfeedFeedFragment with false and true, 2 and 3 are NewsfeedFollowingFragment with false and
 * true.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

/**
 * Root of the newsfeed gadget: tabs for the feed (all or followed posts), the user's own posts,
 * all members and the followed members, each shown in the container below the tabs.
 */
class NewsfeedMainFragment : BaseRealmGadgetFragment(), TabLayout.OnTabSelectedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_main_dogpal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        // TabLayout selects the first tab as it is added, before the listener below is attached,
        // so that selection never calls showTab.
        TAB_TITLES.forEachIndexed { position, title -> tabLayout.addTab(tabLayout.newTab().setText(title), position) }
        tabLayout.addOnTabSelectedListener(this)
        // So the first tab is shown by hand, and only on a fresh start; after recreation the child
        // fragment manager restores the shown fragment.
        if (savedInstanceState == null) showTab(0)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        showTab(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun showTab(position: Int) {
        val fragment = when (position) {
            0 -> NewsfeedFeedFragment.newInstance(false, gadgetId)
            1 -> NewsfeedFeedFragment.newInstance(true, gadgetId)
            // Any position above 2 falls to the else branch.
            2 -> NewsfeedFollowingFragment.newInstance(gadgetId, false)
            else -> NewsfeedFollowingFragment.newInstance(gadgetId, true)
        }
        // replace drops the previous tab's fragment, so every switch builds the tab anew.
        childFragmentManager.beginTransaction().replace(R.id.flContainer, fragment).commit()
    }

    companion object {
        private val TAB_TITLES = intArrayOf(R.string.newsfeed_tab_feed, R.string.newsfeed_tab_my_posts,
                R.string.newsfeed_tab_members, R.string.newsfeed_tab_followings)
    }
}
