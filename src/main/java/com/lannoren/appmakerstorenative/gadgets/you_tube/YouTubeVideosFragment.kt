/*
 * Shows the Realm video items of one YouTube gadget in a two-column grid, and on tap hands the
 * item's movie key to an external intent. The base list fragment drives the screen and calls these
 * overrides to get its layout, query, adapter and click handling.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils

import io.realm.RealmQuery

class YouTubeVideosFragment : BaseRealmGadgetListFragment<RealmYouTubeItem>() {
    override fun getLayoutManager(): RecyclerView.LayoutManager? = GridLayoutManager(activity, 2)

    override fun getRealmClass(): Class<RealmYouTubeItem> = RealmYouTubeItem::class.java

    override fun isReplaceOneItem(): Boolean = false

    /**
     * Filters on both the fragment's gadgetId and a urlType of "video", so items of other url
     * types stored under the same gadget are left out.
     */
    override fun getRealmQuery(): RealmQuery<RealmYouTubeItem>
        = realm.where(RealmYouTubeItem::class.java)
            .equalTo("gadgetId", gadgetId)
            .equalTo("urlType", "video")

    override fun initRootSubgadgets() {}

    override fun getChildFragment(item: RealmYouTubeItem): Fragment? {
        return null
    }

    override fun onItemClick(position: Int, item: RealmYouTubeItem) {
        val movieKey = item.movieKey
        openOnYouTube(movieKey)
    }

    override fun getNewAdapter(): BaseRealmAdapter<RealmYouTubeItem> {
        return VideoAdapter(activity!!)
    }

    /**
     * If no activity can handle the intent, startActivity throws, and the user sees an error
     * message instead of a crash.
     */
    private fun openOnYouTube(videoKey: String) {
        try {
            startActivity(IntentUtils.youtubeIntent(videoKey))
        } catch (ex: Exception) {
            showError(R.string.error_activity_not_found)
        }

    }
}
