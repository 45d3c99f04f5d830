/*
 * Shows a paged list of newsfeed members in a RecyclerView, with an avatar, a name and a follow
 * toggle button in each row. Rows are diffed with NewsfeedMember.diffUtilItemCallback. Tapping the
 * button flips the member's following flag in place and reports it through onFollowUnit, while
 * tapping the row goes to onItemClickUnit.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember
import com.lannoren.appmakerstorenative.utils.Glider

class NewsfeedFollowingAdapter(
        val context: Context,
        val onFollowUnit: (NewsfeedMember) -> Unit,
        val onItemClickUnit: (NewsfeedMember) -> Unit
) : PagedListAdapter<NewsfeedMember, NewsfeedFollowingAdapter.ViewHolder>(NewsfeedMember.diffUtilItemCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the row itself.
        val v = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_newsfeed_following_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item is a placeholder that has not loaded yet, and the row is left unbound.
        val item = getItem(position) ?: return

        changeBtnBackground(item.following, holder)
        Glider.showWithPlaceholder(context, item.avatar, holder.ivPicture, R.drawable.person)

        holder.btnFollow.setOnClickListener {
            // The member object in the list is changed in place before the callback runs, so
            // onFollowUnit receives the new following value and later rebinds of this item show
            // it.
            item.following = !item.following
            changeBtnBackground(item.following, holder)
            onFollowUnit(item)
        }
        holder.itemView.setOnClickListener {
            onItemClickUnit(item)
        }

        // Missing names become empty strings, and trim removes the joining space. For example, a
        // first name of Ann with no last name gives "Ann", while two missing names give an empty
        // string and the fallback below, such as "User #42".
        var name = "${item.firstName ?: ""} ${item.lastName ?: ""}".trim()
        if (name.isEmpty()) {
            name = "User #${item.id}"
        }
        holder.tvName.text = name
    }

    private fun changeBtnBackground(following: Boolean, holder: ViewHolder) {
        // When the member is already followed, the button offers unfollow, and the other way
        // round.
        val btnBgResId = if (following) R.drawable.newsfeed_unfollow else R.drawable.newsfeed_follow
        holder.btnFollow.background = ContextCompat.getDrawable(context, btnBgResId)
        val btnTextResId = if (following) R.string.newsfeed_unfollow else R.string.newsfeed_follow
        holder.btnFollow.setText(btnTextResId)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val btnFollow: Button = view.findViewById(R.id.btnFollow)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val ivPicture: ImageView = view.findViewById(R.id.ivPicture)
    }
}
