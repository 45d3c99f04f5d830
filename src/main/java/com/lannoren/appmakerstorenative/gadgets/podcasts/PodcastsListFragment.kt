/*
 * Feeds the RSS list with the title and URL of the gadget's podcasts item. onCreate loads that
 * item once and keeps a copy, and both getters return null when it is missing.
 */
package com.lannoren.appmakerstorenative.gadgets.podcasts

import android.os.Bundle

import com.lannoren.appmakerstorenative.data.gadget_item.RealmPodcastsItem
import com.lannoren.appmakerstorenative.fragments.rss.RssListFragment

class PodcastsListFragment : RssListFragment() {

    var podcastsItem: RealmPodcastsItem? = null

    companion object {

        fun newInstance(): PodcastsListFragment {
            val args = Bundle()
            val fragment = PodcastsListFragment()
            // The arguments bundle is empty, and the item is found in onCreate instead.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val realmItem = getContentGadgetItem(RealmPodcastsItem::class.java)
        // A null or invalid object leaves podcastsItem null. copyFromRealm gives an unmanaged copy
        // that the getters can read later.
        podcastsItem = if (realmItem != null && realmItem.isValid) {
            realm.copyFromRealm(realmItem)
        } else {
            null
        }
    }

    override fun getRssTitle(): String? {
        return podcastsItem?.title
    }

    override fun getRssUrl(): String? {
        return podcastsItem?.url
    }

}
