/*
 * Holds the photo and the HTML description view of the category header row for the list adapter.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.view.CustomWebView

/**
 * The category header row: its photo and HTML description.
 */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivPicture: ImageView = view.findViewById(R.id.ivPicture)
    /**
     * The lookups run once, at construction. The view must be a CustomWebView, or the cast in this
     * assignment fails.
     */
    val webViewDescription: CustomWebView = view.findViewById(R.id.webViewDescription)
}
