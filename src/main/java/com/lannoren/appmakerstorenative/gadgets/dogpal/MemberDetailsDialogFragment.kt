/*
 * Every value the dialog shows is read from its arguments. Because onCreate and onViewCreated read
 * them with !!, the dialog has to be opened through show(). The location and the contact block
 * fill in later, from LiveData of a view model scoped to the dialog. A follow tap changes the
 * local member first, then reaches the list in two ways: through the target's view model and
 * through a direct onActivityResult call.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.setTextOrHide

/**
 * A member's details: name, "country, city", and the contact details when the member's profile
 * access lets the current user see them. The follow button follows or unfollows the member through
 * the list's view model and hands the member back to the list (request code 1, "arg_member").
 */
class MemberDetailsDialogFragment : BaseDialogFragment() {

    companion object {
        const val ARG_MEMBER = "arg_member"
        const val REQUEST_CODE = 1

        /**
         * Sets both arguments that are later read with !!, plus the target fragment that the
         * follow button reports to.
         */
        fun show(member: NewsfeedMember, gadgetId: Long, target: Fragment, fm: FragmentManager) {
            val fragment = MemberDetailsDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_MEMBER, member)
                putLong("gadget_id", gadgetId)
            }
            // The target gets its result from a direct onActivityResult call in the click handler,
            // under this request code.
            fragment.setTargetFragment(target, REQUEST_CODE)
            fragment.show(fm, MemberDetailsDialogFragment::class.java.name)
        }
    }

    private lateinit var mMember: NewsfeedMember
    private lateinit var mViewModel: MemberDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMember = arguments!!.getParcelable(ARG_MEMBER)!!
        // This view model is scoped to the dialog itself, while the follow view model is taken
        // from the target fragment.
        mViewModel = ViewModelProviders.of(this).get(MemberDetailsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_member_details_dogpal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing first or last name leaves a space that trim removes. For example, null and
        // "Smith" give "Smith", and both null give "" and so the "User #42" fallback for id 42.
        val name = "${mMember.firstName ?: ""} ${mMember.lastName ?: ""}".trim()
        view.findViewById<TextView>(R.id.tvName).text = if (name.isEmpty()) "User #${mMember.id}" else name
        Glider.showWithPlaceholder(context, mMember.avatar, view.findViewById<ImageView>(R.id.ivPicture), R.drawable.person)

        val tvLocation = view.findViewById<TextView>(R.id.tvLocation)
        // Observing with this ties the update to the dialog's lifecycle, so a late answer after
        // dismissal is not applied.
        mViewModel.getCountryLiveData(mMember).observe(this, Observer { tvLocation.setTextOrHide(it) })

        val tvContacts = view.findViewById<TextView>(R.id.tvContacts)
        mViewModel.checkProfileAccess(mMember, arguments!!.getLong("gadget_id")).observe(this, Observer { allowed ->
            tvContacts.text = if (allowed == true) {
                listOf(mMember.login, mMember.contactEmail ?: mMember.email, mMember.phone, mMember.address)
                        .filterNot { it.isNullOrBlank() }.joinToString("\n")
            } else {
                getString(R.string.newsfeed_profile_hidden)
            }
        })

        val btnFollow = view.findViewById<Button>(R.id.btnFollow)
        btnFollow.setText(if (mMember.following) R.string.newsfeed_unfollow else R.string.newsfeed_follow)
        btnFollow.setOnClickListener {
            // Flipping the flag first means the button label, the view model call and the returned
            // member all see the new state.
            mMember.following = !mMember.following
            btnFollow.setText(if (mMember.following) R.string.newsfeed_unfollow else R.string.newsfeed_follow)
            // The list's view model sends the follow, as a tap on the list's own button does.
            ViewModelProviders.of(targetFragment!!).get(NewsfeedFollowingViewModel::class.java).toggleFollow(mMember)
            // Runs on every tap, so each toggle reaches the list as RESULT_OK, not just the last
            // one.
            targetFragment!!.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra(ARG_MEMBER, mMember))
        }
    }
}
