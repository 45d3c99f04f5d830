/*
 * Shows newsfeed comments in a RecyclerView, one inflated row per comment with its date, author
 * and text. ListAdapter diffs each submitted list with the comment class's item callback and calls
 * the bind method only for rows that need it.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.content.Context
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedComment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsfeedCommentsAdapter(val context: Context)
    : ListAdapter<NewsfeedComment, NewsfeedCommentsAdapter.ViewHolder>(NewsfeedComment.diffUtilItemCallback) {

    /**
     * Formats hour and minute, then the day, the full month name and the year, in the device's
     * default locale.
     */
    private val mDateFormat = SimpleDateFormat("HH:mm, dd MMMM yyyy", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_newsfeed_comments_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // createdAt is taken as seconds and multiplied by 1000 for the millisecond Date
        // constructor.
        holder.tvDate.text = mDateFormat.format(Date(item.createdAt * 1000))
        // Without a user name the author becomes "User" plus the id, so id 42 shows "User 42".
        holder.tvAuthor.text = if (item.userName != null) item.userName else "User ${item.userId}"
        holder.tvComment.text = item.description
    }

    /**
     * Finds the three text views once per inflated row, so rebinding doesn't search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvAuthor: TextView = view.findViewById(R.id.tvAuthor)
        val tvComment: TextView = view.findViewById(R.id.tvComment)
        val tvDate: TextView = view.findViewById(R.id.tvDate)

    }
}
