/*
 * Binds stored Aparat items to RecyclerView rows, choosing one of two row layouts from the URL
 * type given at construction. onCreateViewHolder inflates the layout, ViewHolder looks up its
 * title and image views, and onBindViewHolder fills them and sends row taps to the base class's
 * click listener.
 */
package com.lannoren.appmakerstorenative.gadgets.aparat

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAparatItem
import com.bumptech.glide.Glide

class AparatListAdapter(context: Context,
                        private val mUrlType: String) : BaseRealmAdapter<RealmAparatItem>(context) {

    /**
     * Only the exact string "video" selects the grid layout; any other value, such as "channel",
     * gets the plain item layout.
     */
    private val isVideoType: Boolean
        get() = "video" == mUrlType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View

        if (isVideoType) {
            view = inflater.inflate(R.layout.youtube_grid_item, parent, false)
        } else {
            view = inflater.inflate(R.layout.fragment_gadget_aparat_item, parent, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)

        holder.tvTitle.text = item.title

        // The image loads asynchronously and the placeholder shows until it arrives.
        Glide.with(context)
                .load(item.image)
                .placeholder(R.drawable.video_placeholder)
                .into(holder.ivPicture)

        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                // The position is read when the tap happens, so it stays current if rows shifted
                // after binding; the item is the one captured at bind time.
                onItemClickListener!!.onItemClick(genericHolder.getAdapterPosition(), item)
            }
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var tvTitle: TextView
        var ivPicture: ImageView

        constructor(itemView: View) : super(itemView) {
            // Both row layouts must give their views the platform ids text1 and icon; if one is
            // missing, the cast of the null lookup throws here.
            tvTitle = itemView.findViewById<View>(android.R.id.text1) as TextView
            ivPicture = itemView.findViewById<View>(android.R.id.icon) as ImageView
        }
    }

}
