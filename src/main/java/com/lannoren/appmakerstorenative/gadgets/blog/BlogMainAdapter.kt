/*
 * Binds RealmBlogItem records to list rows showing a title, a date and an optional picture, and
 * passes each row tap to onItemClickListener with the position and the item. Rows come from a
 * single layout, and ViewHolder looks up their views once when it is created.
 */
package com.lannoren.appmakerstorenative.gadgets.blog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmBlogItem
import com.lannoren.appmakerstorenative.utils.Glider

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BlogMainAdapter(context: Context): BaseRealmAdapter<RealmBlogItem>(context) {
    /**
     * The pattern gives the day, the full month name, the year and a 24-hour time, using month
     * names from the device locale at the time the adapter is built.
     */
    private val mDateFormat: SimpleDateFormat = SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_blog_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)
        holder.tvTitle.text = item.listTitle
        val originalPhoto = item.originalPhoto
        // Rows are reused, so visibility is set in both branches; otherwise a row without a photo
        // could keep a previous row's picture.
        if(!TextUtils.isEmpty(originalPhoto)) {
            holder.ivPicture.visibility = View.VISIBLE
            Glider.show(context, originalPhoto, holder.ivPicture)
        } else {
            holder.ivPicture.visibility = View.GONE
        }
        // createdAt holds seconds and Date needs milliseconds, so 1500 becomes 1500000; the 1000L
        // keeps the product in Long arithmetic.
        val date = Date(item.getCreatedAt() * 1000L)
        holder.tvDate.text = mDateFormat.format(date)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding, while
            // item is the one captured when the row was bound.
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val ivPicture: ImageView = itemView.findViewById(R.id.ivPicture)
    }
}
