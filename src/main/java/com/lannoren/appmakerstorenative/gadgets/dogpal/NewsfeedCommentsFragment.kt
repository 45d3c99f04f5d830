/*
 * Shows the comments of one newsfeed post in a list, lets the user add a comment, and hands the
 * updated post back to whoever started it. startForResult opens the hosting activity with a gadget
 * id and the post, and onCreate reads the post back from the arguments or saved state before it
 * subscribes to the view model. The send button calls the view model's addComment. A SUCCESS
 * result appends the returned comment to the post's own list, sets the activity result, gives the
 * adapter a fresh copy and scrolls to the end. mNewsfeedItem must be set before observing, because
 * processLiveData reads it.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedComment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.lannoren.appmakerstorenative.utils.METMassValidator
import kotlinx.android.synthetic.main.fragment_gadget_newsfeed_comments.view.*

class NewsfeedCommentsFragment : BaseRealmGadgetFragment() {
    companion object {
        const val ARG_NEWSFEED_ITEM = "arg_newsfeed_item"
        const val REQUEST_CODE = 2

        /**
         * The caller's onActivityResult gets REQUEST_CODE, and, once a comment has been added,
         * RESULT_OK with the updated post under ARG_NEWSFEED_ITEM.
         */
        fun startForResult(fragment: Fragment, gadgetId: Long, newsfeedItem: NewsfeedItem) {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_NEWSFEED_ITEM, newsfeedItem)

            fragment.startActivityForResult(ThemedActivity.getStartIntent(
                fragment.requireContext(),
                NewsfeedCommentsFragment::class.java.name,
                args
            ), REQUEST_CODE)
        }
    }

    private lateinit var mAdapter: NewsfeedCommentsAdapter
    private lateinit var mNewsfeedItem: NewsfeedItem
    private lateinit var mCommentsViewModel: NewsfeedCommentsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the saved copy is used instead of the arguments, because it already
        // holds the comments added in this session.
        mNewsfeedItem = if (savedInstanceState == null) arguments!!.getParcelable(ARG_NEWSFEED_ITEM) else savedInstanceState.getParcelable(ARG_NEWSFEED_ITEM)

        mAdapter = NewsfeedCommentsAdapter(requireContext())

        // The view model is obtained from the activity, so it is shared with that activity and
        // outlives this fragment's recreation.
        mCommentsViewModel = ViewModelProviders.of(requireActivity()).get(NewsfeedCommentsViewModel::class.java)
        // LiveData hands its latest value to a new observer, so a past SUCCESS can arrive again
        // after recreation, and the contains check in processLiveData keeps it from being added
        // twice.
        mCommentsViewModel.getLiveData().observe(this, Observer { processLiveData(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_comments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Blank input fails validation, so no request is sent for it.
        this.view!!.etComment.addValidator(METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        this.view!!.btnSendComment.setOnClickListener {
            if (this.view!!.etComment.validate()) {
                mCommentsViewModel.addComment(getGadgetId(), mNewsfeedItem, this.view!!.etComment.text.toString())
                // The text was already copied into a String for the request, so clearing the field
                // here does not affect what is sent.
                this.view!!.etComment.text = null
            }
        }
        // stackFromEnd keeps the list anchored at the bottom, where new comments are appended.
        this.view!!.rvComments.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        this.view!!.rvComments.adapter = mAdapter

        setAdapterInitialData()
    }

    private fun setAdapterInitialData() {
        val comments = mNewsfeedItem.comments
        if (comments.isEmpty()) {
            // With no comments, nothing is submitted and progress stops with the same flag that
            // FAIL and EMPTY_DATA use.
            stopProgress(true)
        } else {
            // A copy is passed, so the adapter never holds the mutable list that processLiveData
            // appends to.
            mAdapter.submitList(ArrayList(comments))
        }
    }

    private fun processLiveData(modelResult: ViewModelResult<NewsfeedComment>?) {
        // A null result, or one with a null status, returns before any branch runs.
        when (modelResult?.status ?: return) {
            ViewModelStatus.SUCCESS -> {
                val items = mNewsfeedItem.comments
                val item = modelResult.result
                if (item != null && !items.contains(item)) {
                    items.add(item)

                    // The result is set on every new comment, so the caller gets the latest post
                    // even if the user leaves at once.
                    updateActivityResult()

                    mAdapter.submitList(ArrayList(items))

                    postListScrolling()
                }
                stopProgress(false)
            }
            ViewModelStatus.FAIL -> {
                stopProgress(true)
                showError(R.string.error_request_error)
            }
            ViewModelStatus.PROGRESS -> {
                startProgress()
            }
            ViewModelStatus.EMPTY_DATA -> {
                stopProgress(true)
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun postListScrolling() {
        // the view may already be gone when the delayed scroll runs
        view!!.rvComments.postDelayed({ view?.rvComments?.scrollToPosition(mAdapter.itemCount-1) }, 200L)
    }

    private fun updateActivityResult() {
        activity?.let {
            val intent = Intent()
            // The cast picks the Parcelable overload of putExtra.
            intent.putExtra(ARG_NEWSFEED_ITEM, mNewsfeedItem as Parcelable?)
            it.setResult(Activity.RESULT_OK, intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ARG_NEWSFEED_ITEM, mNewsfeedItem)
    }
}
