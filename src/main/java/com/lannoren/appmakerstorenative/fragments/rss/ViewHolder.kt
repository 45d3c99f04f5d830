package com.lannoren.appmakerstorenative.fragments.rss

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R

/**
 * A row of RssAdapter (layout fragment_gadget_podcasts_list_item).
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per row, not on each bind.
     */
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
    val tvDescription: TextView = view.findViewById(R.id.tvDescription)
    val ivPicture: ImageView = view.findViewById(R.id.ivPicture)
    val ivFavoriteMark: ImageView = view.findViewById(R.id.ivFavoriteMark)
}
