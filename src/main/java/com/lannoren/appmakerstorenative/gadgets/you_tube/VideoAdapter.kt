/*
 * Binds cached YouTube items into a RecyclerView grid. Each cell shows the item's title and a
 * high-quality thumbnail built from its movie key, with the YouTube drawable as the placeholder.
 * Taps go to the inherited item click listener.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem
import com.lannoren.appmakerstorenative.utils.Glider

class VideoAdapter(context: Context) : BaseRealmAdapter<RealmYouTubeItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.youtube_grid_item, parent, false))
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)

        holder.tvTitle.text = item.title
        Glider.showWithPlaceholder(context, YouTubeUtils.makeHqThumbnailUrl(item.movieKey), holder.ivPicture, R.drawable.youtube)
        // The position is read from adapterPosition when the tap happens, not from the bound
        // position, so it stays correct after items move; the item passed is the object captured
        // at bind time.
        holder.itemView.setOnClickListener { v ->
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }
    }

    /**
     * Looks up the icon and text1 views of youtube_grid_item once, so rebinding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView
        val ivPicture: ImageView

        init {
            ivPicture = itemView.findViewById(android.R.id.icon) as ImageView
            tvTitle = itemView.findViewById(android.R.id.text1) as TextView
        }
    }
}
