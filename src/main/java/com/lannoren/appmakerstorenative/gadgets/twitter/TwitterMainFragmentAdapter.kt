/*
 * Lists Twitter accounts as rows with an avatar and a name, and reports a tapped row's user
 * through the onClick callback. The data list is read on each call, so a live list passed in by
 * the caller changes the item count without a new adapter.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterUser
import com.lannoren.appmakerstorenative.utils.Glider

class TwitterMainFragmentAdapter(private val context: Context, private val data: List<TwitterUser>,
                                 private val onClick: (TwitterUser) -> Unit)
    : RecyclerView.Adapter<TwitterMainFragmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_gadget_twitter_main_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val twitterUser = getItem(position)

        twitterUser.profileImageUrl?.let {
            // Removes "_normal" from the URL before loading, so ".../abc_normal.jpg" becomes
            // ".../abc.jpg". With a null URL, no image is requested.
            Glider.show(context, it.replace("_normal", ""), holder.imageView)
        }
        // Uses the screen name when the display name is null.
        holder.textViewUserName.text = twitterUser.name ?: twitterUser.screenName
        // The listener is replaced on each bind, so a recycled row reports the user it currently
        // shows.
        holder.itemView.setOnClickListener({ _ -> onClick(twitterUser) })
    }

    fun getItem(position: Int) = data[position]

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById<View>(R.id.imageViewTwitterMainFragmentItem) as ImageView
        val textViewUserName: TextView = view.findViewById<View>(R.id.textViewTwitterMainFragmentItem) as TextView
    }
}
