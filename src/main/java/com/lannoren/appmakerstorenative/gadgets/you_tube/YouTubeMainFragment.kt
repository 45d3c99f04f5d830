/*
 * Hosts the YouTube gadget and decides what to show from the entries stored for it in Realm. When
 * both videos and channels exist it shows tabs; otherwise it shows a single list, or opens a
 * single video or channel directly. All views go into the flContainer child container. Top-level
 * swaps are not put on the back stack, but screens pushed from the channel list are, so home and
 * back presses pop only those. When a lone video is played in an external activity, its result
 * closes this screen.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.OnBackPressedListener
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils

class YouTubeMainFragment : BaseRealmGadgetFragment(), OnBackPressedListener {

    private var tabLayout: TabLayout? = null
    /**
     * Set in onViewCreated. openChannels uses it to choose between one channel's videos and the
     * channel list.
     */
    private var mChannelsCount = 0
    /**
     * Filled only when exactly one channel exists, which is the only case in which openChannels
     * dereferences it.
     */
    private var mChannelId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_youtube_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        tabLayout = view.findViewById(R.id.tabLayout) as TabLayout
        val youtubeItems = getYoutubeItems("video")
        val youtubeChannelsItems = getYoutubeItems("channel")
        val hasVideos = youtubeItems.isNotEmpty()
        mChannelsCount = youtubeChannelsItems.size
        val hasChannels = mChannelsCount > 0
        if (mChannelsCount == 1) {
            mChannelId = youtubeChannelsItems[0].channel
        }
        // Example: 2 videos and 3 channels give tabs. 1 video and no channels plays it directly. 4
        // videos and no channels show the video list. No entries of either type leave the
        // container empty.
        if (hasVideos && hasChannels) {
            setupTabs()
        } else if (hasVideos) {
            if (youtubeItems.size == 1) {
                try {
                    val movieKey = youtubeItems[0].movieKey
                    // REQUEST_CODE ties the player's result to onActivityResult, which then backs
                    // out of this screen. If starting it fails, an error message is shown instead.
                    startActivityForResult(IntentUtils.youtubeIntent(movieKey), REQUEST_CODE)
                } catch (e: Exception) {
                    showError(R.string.error_activity_not_found)
                }
            } else {
                openChildFragment(YouTubeVideosFragment(), arguments)
            }
        } else if (hasChannels) {
            openChannels()
        }
    }

    private fun openChannels() {
        if (mChannelsCount == 1) {
            // Not put on the back stack, so a single channel's videos act as the root of this
            // view.
            childFragmentManager.beginTransaction()
                    .replace(R.id.flContainer, YouTubeChannelVideosFragment.newInstance(mChannelId!!))
                    .commit()
        } else {
            openChildFragment(YouTubeChannelsFragment(), arguments)
        }
    }

    private fun getYoutubeItems(type: String): List<RealmYouTubeItem> =
            realm.where(RealmYouTubeItem::class.java)
                    .equalTo("gadgetId", gadgetId)
                    .equalTo("urlType", type)
                    .findAll()

    private fun setupTabs() {
        val tabs = tabLayout
        if (tabs == null || !isAdded) {
            return
        }
        // Tabs are built only while the layout has none. The listener is attached after both tabs
        // are added, so adding them opens nothing, and the video list is opened directly.
        if (tabs.tabCount == 0) {
            tabs.visibility = View.VISIBLE
            val tabVideos = tabs.newTab().setText(R.string.you_tube_videos_tab)
            tabs.addTab(tabVideos, TAB_VIDEOS)
            val tabChannels = tabs.newTab().setText(R.string.you_tube_channels_tab)
            tabs.addTab(tabChannels, TAB_CHANNELS)
            tabs.addOnTabSelectedListener(mOnTabSelectedListener)
            openChildFragment(YouTubeVideosFragment(), arguments)
        }
    }

    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            openTab(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        // Reselecting reopens the tab, which also drops any channel videos pushed on top of it.
        override fun onTabReselected(tab: TabLayout.Tab) {
            openTab(tab)
        }
    }

    private fun openTab(tab: TabLayout.Tab) {
        // Pushed screens are popped first so entries from the previous tab cannot be restored by a
        // back press.
        clearBackStack()
        when (tab.position) {
            TAB_VIDEOS -> openChildFragment(YouTubeVideosFragment(), arguments)
            TAB_CHANNELS -> openChannels()
        }
    }

    private fun clearBackStack() {
        // Pops at least once. popBackStackImmediate does nothing on an empty stack, and the loop
        // stops once no entries remain.
        do {
            childFragmentManager.popBackStackImmediate()
        } while (childFragmentManager.backStackEntryCount > 0)
    }

    private fun openChildFragment(fragment: Fragment, bundle: Bundle?) {
        // The host's own argument bundle is handed to every child, so children read the same
        // arguments the host received.
        fragment.arguments = bundle
        childFragmentManager.beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item!!.itemId
        // Home pops one pushed screen. Returning false when none is left lets the caller handle
        // the press.
        return if (itemId == android.R.id.home) {
            popBackStack()
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun popBackStack(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // Reached only after the directly played single video, whose branch opened nothing in
            // the container, so returning from the player leaves the gadget.
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener from this view's TabLayout, since setupTabs attaches it again for
        // each new view.
        tabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
    }

    /**
     * True only when a pushed child screen was popped; otherwise the back press is left to the
     * caller.
     */
    override fun onBackPressed(): Boolean = popBackStack()

    companion object {
        // The tab constants are also the positions passed to addTab and matched in openTab.
        const val REQUEST_CODE = 111
        const val TAB_VIDEOS = 0
        const val TAB_CHANNELS = 1
    }
}
