/*
 * Shows a searchable list of newsfeed members, either only followed members or all of them, chosen
 * by a boolean argument. onCreate reads that argument, gets a fragment-scoped view model from a
 * factory, and builds the adapter, whose follow and row callbacks go to the view model and to a
 * member details dialog. onViewCreated attaches the list, turns view model statuses into progress,
 * list and error display, and forwards search text. Details dialog results come back through
 * onActivityResult and update one row in place. The view model and adapter are lateinit, so
 * onCreate must run before onViewCreated.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember

class NewsfeedFollowingFragment : BaseRealmGadgetFragment() {

    companion object {

        const val ARG_FOLLOWINGS = "arg_followings"

        /**
         * Stores the gadget id under "gadget_id" and the flag under ARG_FOLLOWINGS; extractArgs
         * uses !!, so a fragment created without arguments fails in onCreate.
         */
        fun newInstance(gadgetId: Long, showFollowings: Boolean): NewsfeedFollowingFragment {
            val fragment = NewsfeedFollowingFragment()
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putBoolean(ARG_FOLLOWINGS, showFollowings)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mViewModel: NewsfeedFollowingViewModel

    private lateinit var mAdapter: NewsfeedFollowingAdapter

    private var mShowFollowings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extractArgs()

        val application = requireActivity().application
        val gadgetId = getGadgetId()
        // A true flag selects MemberType.FOLLOWINGS; false selects MemberType.ALL.
        val type = if (mShowFollowings) MemberType.FOLLOWINGS else MemberType.ALL

        // The provider returns the existing view model for this fragment if there is one, so the
        // factory's arguments only matter when it is first created.
        mViewModel = ViewModelProviders.of(this, NewsfeedFollowingViewModel.Factory(application, gadgetId, type))
                .get(NewsfeedFollowingViewModel::class.java)

        // Adapter callbacks: the first receives the member whose follow control was pressed, the
        // second the member row to open.
        mAdapter = NewsfeedFollowingAdapter(requireContext(), { onPressedFollow(it) }, { openMemberProfile(it) })
    }

    private fun extractArgs() {
        mShowFollowings = arguments!!.getBoolean(ARG_FOLLOWINGS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_following, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.rvFollowing).layoutManager = LinearLayoutManager(requireContext())
        this.view!!.findViewById<RecyclerView>(R.id.rvFollowing).adapter = mAdapter
        // A null result, or any status not listed below, falls into the empty else branch and
        // changes nothing on screen.
        mViewModel.liveData.observe(this, Observer { vmResult ->
            when (vmResult?.status) {
                ViewModelStatus.SUCCESS -> {
                    stopProgress(false)
                    mAdapter.submitList(vmResult.result)
                }

                // Clears every row before stopping progress, passing the same true flag used for
                // FAIL.
                ViewModelStatus.EMPTY_DATA -> {
                    mAdapter.submitList(null)
                    stopProgress(true)
                }

                ViewModelStatus.FAIL -> {
                    stopProgress(true)
                    showError(R.string.error_request_error)
                }

                ViewModelStatus.PROGRESS -> startProgress()

                else -> {
                }
            }
        })
        initSearchView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The member details result is the only one handled here; any other request, or a
        // cancelled result, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == MemberDetailsDialogFragment.REQUEST_CODE) {
            updateModifiedItem(data)
        }
    }

    // Applies the follow state returned from the member details screen to the matching list item
    private fun updateModifiedItem(data: Intent?) {
        val resultItem = data?.getParcelableExtra<NewsfeedMember>(MemberDetailsDialogFragment.ARG_MEMBER)
        if (resultItem != null) {
            val list = mAdapter.currentList
            // The member is matched by id, and its position is looked up so that only that row is
            // redrawn.
            val item = list?.find { it.id == resultItem.id }
            val index = if (item != null) list?.indexOf(item) else null
            if (item != null && index != null && index >= 0) {
                // The object already in the adapter's list is changed directly, so the row is
                // refreshed with notifyItemChanged rather than by submitting a list.
                item.following = resultItem.following
                mAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun openMemberProfile(item: NewsfeedMember) {
        // The fragment itself is passed in, and the dialog's result is then matched here by
        // MemberDetailsDialogFragment.REQUEST_CODE.
        MemberDetailsDialogFragment.show(item, getGadgetId(), this, fragmentManager!!)
    }

    private fun onPressedFollow(item: NewsfeedMember) {
        mViewModel.toggleFollow(item)
    }

    private fun initSearchView() {
        view!!.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true consumes the submit without acting on it, because searching already
            // runs on every text change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query becomes an empty string, so clearing the field sends "" to the view
                // model.
                mViewModel.searchMembers(newText ?: "")
                return true
            }
        })
    }
}
