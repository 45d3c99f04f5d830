/*
 * Lists podcast items and adds an options menu with a favorites entry. Choosing an item yields a
 * PodcastsListFragment, which loads its own podcasts item in onCreate. The favorites entry opens
 * RssFavoritesFragment as a child fragment.
 */
package com.lannoren.appmakerstorenative.gadgets.podcasts

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPodcastsItem
import com.lannoren.appmakerstorenative.fragments.rss.RssFavoritesFragment
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class PodcastsMainFragment : BaseRealmGadgetListFragment<RealmPodcastsItem>(), GadgetParentFragment {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun getChildFragment(item: RealmPodcastsItem): Fragment? {
        // The item is ignored, and the list fragment is created with an empty arguments bundle.
        return PodcastsListFragment.newInstance()
    }

    override fun getRealmClass(): Class<RealmPodcastsItem> {
        return RealmPodcastsItem::class.java
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.rss_list_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item makes this comparison false, so the call falls through to super.
        if (item?.itemId == R.id.menu_item_favorite) {
            openFavoritesFragment()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openFavoritesFragment() {
        openChildFragment(RssFavoritesFragment.newInstance(), true)
    }

    override fun getChildFragmentClass(isItem: Boolean): Class<PodcastsListFragment> {
        // isItem is ignored, so both cases return PodcastsListFragment.
        return PodcastsListFragment::class.java
    }

}
