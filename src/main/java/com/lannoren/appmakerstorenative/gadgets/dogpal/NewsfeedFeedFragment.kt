/*
 * Shows a gadget's newsfeed in a RecyclerView, fed by the LiveData of NewsfeedFeedViewModel for a
 * gadget id and a post type. The fragment arguments set the mode: with the show-my-posts flag it
 * shows only the current user's posts; without it, it starts on all posts, and a menu item
 * switches between all posts and followed users' posts. Adapter callbacks send likes to the view
 * model and open the comments or edit screens for a result. In onActivityResult, those results
 * either reload the feed or update one item. Order matters: onCreate reads the arguments and gets
 * the view model, and onViewCreated builds the adapter before it starts observing.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem

/**
 * You can use this fragment in a way:
 * 1) Show all user posts -> [showMyPosts] = false
 * 2) Show only current user posts -> [showMyPosts] = true
 */

class NewsfeedFeedFragment : BaseRealmGadgetFragment() {

    /**
     * Assigned in initAdapter from onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: NewsfeedFeedAdapter
    private lateinit var mNewsfeedViewModel: NewsfeedFeedViewModel

    /**
     * Also decides the adapter's mode and whether the feed-type switch is shown in the menu.
     */
    private var mShowMyPosts = false
    /**
     * Current feed type, reused by every reload after a toggle or a returned result.
     */
    private var mPostType = PostType.ALL_POSTS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        // Uses arguments!!, so the fragment must be created through newInstance; if the key is
        // absent, getBoolean returns false.
        extractArgs()
        // Scoped to this fragment, so the view model and its feed survive configuration changes.
        mNewsfeedViewModel = ViewModelProviders.of(this).get(NewsfeedFeedViewModel::class.java)
    }

    private fun extractArgs() {
        mShowMyPosts = arguments!!.getBoolean(ARG_SHOW_MY_POSTS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observe, because the observer writes to mAdapter.
        initAdapter()

        mPostType = if (mShowMyPosts) PostType.MY_POSTS else PostType.ALL_POSTS
        mNewsfeedViewModel
                .getFeedLiveData(getGadgetId(), mPostType)
                .observe(this, Observer {
                    // A null value, or any status not listed, falls into the empty else branch and
                    // is ignored.
                    when (it?.status) {
                        ViewModelStatus.SUCCESS -> {
                            stopProgress(false)
                            mAdapter.submitList(it.result)
                        }
                        // Clears the list before showing the empty state; FAIL sets the same empty
                        // flag and also shows an error message.
                        ViewModelStatus.EMPTY_DATA -> {
                            mAdapter.submitList(null)
                            stopProgress(isEmptyData = true)
                        }
                        ViewModelStatus.FAIL -> {
                            stopProgress(isEmptyData = true)
                            showError(R.string.error_request_error)
                        }
                        ViewModelStatus.PROGRESS -> startProgress()
                        else -> {
                        }
                    }
                })
    }

    private fun initAdapter(): NewsfeedFeedAdapter {
        // view!! works here only because this is called from onViewCreated.
        val rvFeed = view!!.findViewById<RecyclerView>(R.id.rvFeed)
        rvFeed.layoutManager = LinearLayoutManager(activity)
        mAdapter = NewsfeedFeedAdapter(requireContext(), lifecycle, mShowMyPosts)
        mAdapter.likeUnit = { mNewsfeedViewModel.toggleLike(getGadgetId(), it) }

        // Opened for a result so that onActivityResult can apply the updated comments.
        mAdapter.commentUnit = { NewsfeedCommentsFragment.startForResult(this, getGadgetId(), it) }
        // Reuses the create screen with the selected item; a successful save comes back under
        // NewsfeedCreatePostFragment.REQUEST_CODE and reloads the feed.
        mAdapter.editUnit = { NewsfeedCreatePostFragment.start(this, getGadgetId(), it) }
        rvFeed.adapter = mAdapter
        return mAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.newsfeed_main_menu, menu)
        // Only made visible in all-posts mode; in my-posts mode the item stays as the menu
        // resource defines it.
        if (!mShowMyPosts) menu?.findItem(R.id.menu_item_switch_type)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_item_add_post -> {
            createPost()
            true
        }
        R.id.menu_item_switch_type -> {
            // Toggle example: ALL_POSTS becomes FOLLOW_POSTS with the people icon, and any other
            // type becomes ALL_POSTS with the world icon.
            mPostType = if (mPostType == PostType.ALL_POSTS) {
                item.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_ams_people)
                PostType.FOLLOW_POSTS
            } else {
                item.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_ams_world)
                PostType.ALL_POSTS
            }
            mNewsfeedViewModel.reloadFeed(getGadgetId(), mPostType)
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun createPost() {
        // Passes no item, so the screen creates a new post instead of editing one.
        NewsfeedCreatePostFragment.start(this, getGadgetId())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A saved or removed post reloads the whole feed for the current type.
                NewsfeedCreatePostFragment.REQUEST_CODE -> mNewsfeedViewModel.reloadFeed(getGadgetId(), mPostType)
                NewsfeedCommentsFragment.REQUEST_CODE -> {
                    // New comments only update the one returned item in place; a missing extra
                    // is ignored.
                    val newsfeedItem = data?.getParcelableExtra<NewsfeedItem>(NewsfeedCommentsFragment.ARG_NEWSFEED_ITEM)
                    if (newsfeedItem != null) mAdapter.onItemCommentsUpdated(newsfeedItem)
                }
            }
        }
    }

    companion object {
        const val ARG_SHOW_MY_POSTS = "arg_show_my_posts"

        /**
         * The only path that sets the arguments extractArgs needs; calling the constructor
         * directly fails in onCreate.
         */
        fun newInstance(showMyPosts: Boolean, gadgetId: Long): NewsfeedFeedFragment {
            val fragment = NewsfeedFeedFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_SHOW_MY_POSTS, showMyPosts)
                // Stored under "gadget_id", which getGadgetId() reads back.
                putLong("gadget_id", gadgetId)
            }
            return fragment
        }

    }
}
