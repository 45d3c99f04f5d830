/*
 * Binds a list of RSS items to rows showing the title, a formatted date, the description as plain
 * text, an optional image and a favorite star. Assigning rssItems redraws the whole list, but
 * favorites has no setter, so changing it alone does not refresh the rows. onItemClick is read
 * when a row is clicked.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RssItem
import com.lannoren.appmakerstorenative.utils.getCompatTintedDrawable
import com.lannoren.appmakerstorenative.utils.setTextOrHide
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jsoup.Jsoup

class RssAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * The pattern gives the day without a leading zero, the full month name and a four-digit year,
     * with English month names whatever the device locale.
     */
    private val displayDateFormat = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)
    var rssItems: List<RssItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var favorites: List<Long>? = null

    var onItemClick: ((rssItem: RssItem) -> Unit)? = null
    /**
     * Returns null when no list is set; a position outside a non-null list throws.
     */
    fun getItem(position: Int): RssItem? = rssItems?.get(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gadget_podcasts_list_item, parent, false))
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = rssItems?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rssItem = getItem(position) ?: return

        holder.tvTitle.text = rssItem.title
        // A zero or negative time means no date, and the recycled row's old date is cleared.
        if (rssItem.pubDateMillis > 0) {
            holder.tvDate.text = displayDateFormat.format(Date(rssItem.pubDateMillis))
        } else {
            holder.tvDate.text = ""
        }

        // Description comes as HTML; show only its plain text
        val description: String? = rssItem.description
        // A null description is parsed as an empty document.
        holder.tvDescription.setTextOrHide(Jsoup.parse(description ?: "").text())

        // The handler is looked up at click time, so one set after binding still fires, with the
        // item bound to this row.
        holder.itemView.setOnClickListener { onItemClick?.invoke(rssItem) }

        // A null or empty URL hides the image. Visibility is set on every bind because recycled
        // rows keep their old state.
        if (rssItem.urlImage.isNullOrEmpty()) {
            holder.ivPicture.visibility = View.GONE
        } else {
            holder.ivPicture.visibility = View.VISIBLE
            Glide.with(context).load(rssItem.urlImage).into(holder.ivPicture)
        }
        // Ids are matched as Long values; a null favorites list shows no star.
        if (favorites != null && favorites!!.contains(rssItem.id)) {
            holder.ivFavoriteMark.visibility = View.VISIBLE
            holder.ivFavoriteMark.setImageDrawable(context.getCompatTintedDrawable(R.drawable.ic_star_filled))
        } else {
            holder.ivFavoriteMark.visibility = View.GONE
        }
    }
}
