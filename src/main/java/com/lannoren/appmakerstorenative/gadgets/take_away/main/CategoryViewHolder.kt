/*
 * Holds direct references to the views of one category row so the list adapter can fill a recycled
 * row without looking the views up again.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R

/**
 * A category row of the catalogue (list and grid layouts).
 */
class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup runs once, when the holder is built. A layout missing any of these ids makes
     * construction fail, because the properties are non-null.
     */
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    val tvSubtitle: TextView = view.findViewById(R.id.tvSubtitle)
    val tvCount: TextView = view.findViewById(R.id.tvCount)
    val imageView: ImageView = view.findViewById(R.id.image)
    val rootContainer: View = view.findViewById(R.id.rootContainer)
}
