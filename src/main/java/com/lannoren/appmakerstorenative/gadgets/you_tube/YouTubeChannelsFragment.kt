/*
 * Lists the stored YouTube entries of type channel for the current gadget through the Realm-backed
 * list base class. A tap opens that channel's videos in the parent fragment's container.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

import io.realm.RealmQuery

class YouTubeChannelsFragment : BaseRealmGadgetListFragment<RealmYouTubeItem>() {

    override fun getRealmClass(): Class<RealmYouTubeItem> = RealmYouTubeItem::class.java

    override fun getChildFragment(item: RealmYouTubeItem): Fragment? = null

    override fun initRootSubgadgets() {}

    override fun getRealmQuery(): RealmQuery<RealmYouTubeItem> {
        // Both filters are needed because the same gadget also stores entries with urlType
        // "video", and those must not appear in this list.
        return realm.where(RealmYouTubeItem::class.java)
                .equalTo("gadgetId", gadgetId)
                .equalTo("urlType", "channel")
    }

    override fun isReplaceOneItem(): Boolean = false

    override fun onItemClick(position: Int, item: RealmYouTubeItem) {
        // The parent's child manager is used so the swap hits the container the parent owns. The
        // back-stack entry lets the parent's back handling return here. With no parent fragment,
        // nothing happens.
        parentFragment?.childFragmentManager?.apply {
            val channelName = item.channel
            beginTransaction()
                    .replace(R.id.flContainer, YouTubeChannelVideosFragment.newInstance(channelName))
                    .addToBackStack(null)
                    .commit()
        }
    }
}
