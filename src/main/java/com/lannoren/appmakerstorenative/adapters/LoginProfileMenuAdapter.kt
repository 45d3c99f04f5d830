/*
 * Keeps the profile menu rows in memory: the constructor adds the own-profile row, the hosting
 * screen adds more through addMenuItem, and a tap reports the row's id, not its position, to the
 * listener. Rows are matched by id, so adding an existing id updates that row in place and
 * notifies only its position.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser

/**
 * The rows of the profile menu: the user's own profile (id 0) first, then the items the menu adds,
 * in the order first added; an item added again under the same id replaces the old one.
 */
class LoginProfileMenuAdapter(private val context: Context?) : RecyclerView.Adapter<LoginProfileMenuAdapter.MenuViewHolder>() {

    private val mItems = ArrayList<ProfileMenuItem>()
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        // With a null context the profile row is not added and the list starts empty.
        context?.let {
            val profile = ProfileMenuItem(0, it.getString(R.string.my_profile))
            // Null when no user is stored or the user has no email; the row then hides its
            // subtitle.
            profile.subtitle = RealmUser.getUser()?.email
            mItems.add(profile)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun addMenuItem(item: ProfileMenuItem) {
        val index = mItems.indexOfFirst { it.id == item.id }
        // E.g. with rows of ids [0, 3], adding id 3 replaces position 1, and adding id 5 inserts
        // at position 2.
        if (index >= 0) {
            mItems[index] = item
            notifyItemChanged(index)
        } else {
            mItems.add(item)
            notifyItemInserted(mItems.size - 1)
        }
    }

    override fun getItemCount(): Int = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder =
            MenuViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = mItems[position]
        holder.tvTitle.text = item.title
        holder.tvSubtitle.text = item.subtitle
        // An empty subtitle is hidden as well as a null one, so the title stands alone.
        holder.tvSubtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { mOnItemClickListener?.onClick(item.id) }
    }

    class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(android.R.id.text1)
        val tvSubtitle: TextView = view.findViewById(android.R.id.text2)
    }

    interface OnItemClickListener {
        fun onClick(menuId: Int)
    }

    class ProfileMenuItem(val id: Int, val title: String) {
        var subtitle: String? = null
    }
}
