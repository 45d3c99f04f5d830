/*
 * Binds stored event items to list rows that show the name, the formatted start time, an optional
 * photo and a badge for ids found in the given new-status list. The date pattern follows the app's
 * European-format setting and, when one is set, its configured timezone. Clicks go to the base
 * adapter's item click listener with the row's position at click time.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.TagLog
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class EventsMainAdapter(context: Context, private val mNewStatuses: List<Long>): BaseRealmAdapter<RealmEventsItem>(context) {

    private var mTimeFormat = if (AppContentSettings.getInstance().isEuropeanFormat)
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH) else
        SimpleDateFormat("MM.dd.yyyy HH:mm", Locale.ENGLISH)

    /**
     * An empty timezone setting leaves the formatter on the device default; a failure while
     * setting it is logged and the default is kept.
     */
    init {
        val timezone = AppContentSettings.getInstance().timezone
        if (!TextUtils.isEmpty(timezone)) {
            try {
                mTimeFormat.timeZone = TimeZone.getTimeZone(timezone)
            } catch (e: Exception) {
                TagLog.e(this, "Timezone $timezone not correct ${e.message}")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.fragment_gadget_events_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)

        holder.tvHeader.text = item.name
        // startAt holds seconds and the formatter needs milliseconds: 1500000000 becomes
        // 1500000000000.
        holder.tvDate.text = mTimeFormat.format(item.startAt * 1000)

        val photoUrl = item.photo?.large
        // Rows are recycled, so both branches set visibility; a null or empty photo URL hides the
        // image.
        if (!TextUtils.isEmpty(photoUrl)) {
            holder.ivPhoto.visibility = View.VISIBLE
            Glide.with(context).load(photoUrl).into(holder.ivPhoto)
        } else {
            holder.ivPhoto.visibility = View.GONE
        }

        // The list lookup is linear and runs on every bind.
        val isNew = mNewStatuses.contains(item.id)
        holder.tvIsNew.visibility = if (isNew) View.VISIBLE else View.GONE

        // Reads adapterPosition when clicked rather than the bound position, which may be stale
        // after items move.
        holder.itemView.setOnClickListener { v ->
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHeader: TextView = view.findViewById(android.R.id.text1) as TextView
        val tvDate: TextView = view.findViewById(android.R.id.text2) as TextView
        val ivPhoto: ImageView = view.findViewById(R.id.image) as ImageView
        val tvIsNew: TextView = view.findViewById(R.id.buble) as TextView
    }
}
