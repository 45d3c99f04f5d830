/*
 * Feeds a RecyclerView with an event's guest-status screen: a header row drawn from eventsItem,
 * one row per entry of data, and a footer that loads the event description into a CustomWebView.
 * The header and footer exist only while eventsItem is set, and the footer also needs a non-empty
 * description. headersCount shifts every adapter position by one when the header is present, so
 * getItem and the row count stay in step. Assigning data, eventsItem or peopleCount rebinds the
 * whole list, and a tap on a row's refuse button is passed to refusedListener.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.TagLog
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * mShowAllUsers limits the refuse button to rows whose item.isI is true, and mHideAttendButton
 * hides the participant count and its label in the header.
 */
class EventsStatusAdapter(private val mContext: Context,
                          private val mShowAllUsers: Boolean,
                          private val mHideAttendButton: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mTimeFormat: SimpleDateFormat
    private val mInflater: LayoutInflater

    init {
        // Prints two lines: weekday, day, full month name and year, then a 24-hour time. The year
        // uses three pattern letters, and SimpleDateFormat writes it in full rather than cutting
        // it to two digits.
        mTimeFormat = SimpleDateFormat("E, d MMMM yyy\nHH:mm", Locale.getDefault())
        val timezone = AppContentSettings.getInstance().timezone
        // The configured timezone is used only when it is non-empty. Otherwise the formatter keeps
        // the device default, and it also keeps that default if setting the zone throws, after the
        // error is logged.
        if (!TextUtils.isEmpty(timezone))
            try {
                mTimeFormat.timeZone = TimeZone.getTimeZone(timezone)
            } catch (ex: Exception) {
                TagLog.e(mTimeFormat, "Timezone " + timezone + " not correct " + ex.message)
            }

        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Each assignment calls notifyDataSetChanged, so every visible row is rebound, not just the
     * changed ones.
     */
    var data: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList? = null
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    /**
     * Setting this to null removes both the header and the footer, because the counts below depend
     * on it.
     */
    var eventsItem: RealmEventsItem? = null
        set(item) {
            field = item
            notifyDataSetChanged()
        }
    /**
     * Shown only in the header, so a change here redraws the whole list for a single number.
     */
    var peopleCount: Int = 0
        set(count) {
            field = count
            notifyDataSetChanged()
        }
    var refusedListener: EventsRefusedListener? = null

    /**
     * The header occupies position 0 only while eventsItem is non-null, and getItem subtracts this
     * offset.
     */
    private val headersCount: Int
        get() = if (eventsItem == null)
            0
        else
            1

    /**
     * The footer is counted only when eventsItem exists and its description is non-empty.
     */
    private val footersCount: Int
        get() = if (eventsItem == null || TextUtils.isEmpty(eventsItem!!.description)) 0 else 1

    /**
     * Example: eventsItem has a description and data holds 3 entries, so itemCount is 5. Position
     * 0 is the header, positions 1 to 3 are items, and position 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < headersCount)
            VIEW_TYPE_HEADER
        else if (footersCount > 0 && position >= itemCount - footersCount)
            VIEW_TYPE_FOOTER
        else
            VIEW_TYPE_ITEM
    }

    /**
     * Each view type inflates its own layout, and any other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder?
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                val v = mInflater.inflate(R.layout.fragment_gadget_events_status_item, parent, false)!!
                viewHolder = ViewHolder(v)
            }
            VIEW_TYPE_HEADER -> {
                val header = mInflater.inflate(R.layout.fragment_gadget_events_detail_list_header, parent, false)!!
                viewHolder = HeaderViewHolder(header)
            }
            VIEW_TYPE_FOOTER -> {
                val footerV = mInflater.inflate(R.layout.fragment_gadget_events_detail_list_footer, parent, false)!!
                viewHolder = FooterViewHolder(footerV)
            }
            else -> throw RuntimeException("Unknown type of view holder")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_ITEM -> setItemView(holder as ViewHolder, position)
            VIEW_TYPE_HEADER -> setHeaderView(holder as HeaderViewHolder, position)
            VIEW_TYPE_FOOTER -> setFooterView(holder as FooterViewHolder, position)
        }
    }

    /**
     * Maps an adapter position to a data index. With a header, position 1 gives data[0]. It
     * returns null only when data is null.
     */
    fun getItem(position: Int): EventsCheckGuestStatusResponse? {
        return if (data != null) data!![position - headersCount] else null
    }

    private fun setItemView(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.tvEmail.text = item.email

        // The status label is a string resource named by the "events_" prefix plus the status value
        try {
            // For example, the status "refused" looks up R.string.events_ + "refused".
            // getIdentifier returns 0 when no such resource exists, and an unknown status shows no
            // label, not a recycled row's.
            val resId = mContext.resources.getIdentifier(mContext.getString(R.string.events_) + item.status, STRING, mContext.packageName)
            if (resId != 0) {
                holder.tvStatus.setText(resId)
            } else {
                holder.tvStatus.text = null
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        // Visibility is set in both branches because recycled rows keep whatever state the last
        // item left on them.
        val message = item.message
        if (!TextUtils.isEmpty(message)) {
            holder.tvMessage.visibility = View.VISIBLE
            holder.tvMessage.text = message
        } else {
            holder.tvMessage.visibility = View.GONE
        }

        // With mShowAllUsers, only the row whose isI flag is true can offer a refuse button.
        // Without it, every row goes through the status check in initRefusedButton.
        if (mShowAllUsers) {
            if (item.isI) {
                initRefusedButton(holder, item)
            } else {
                holder.btnRefuse.visibility = View.GONE
            }
        } else {
            initRefusedButton(holder, item)
        }

        // The avatar is hidden when item.photo.original is empty. Otherwise Glider loads that URL
        // into the row.
        val avatarUrl = item.photo.original
        if (!TextUtils.isEmpty(avatarUrl)) {
            holder.ivAvatar.visibility = View.VISIBLE
            Glider.show(mContext, avatarUrl, holder.ivAvatar)
        } else {
            holder.ivAvatar.visibility = View.GONE
        }
    }

    /**
     * Data size plus the header and footer. For example, no data with an eventsItem that has a
     * description gives 2.
     */
    override fun getItemCount(): Int {
        return (if (data == null) 0 else data!!.size) + headersCount + footersCount
    }

    /**
     * Hides the button for the statuses "refused" and "can_not_go". Otherwise it attaches a click
     * handler that captures this row's item. refusedListener is read at click time, so a listener
     * set after binding still receives the tap.
     */
    private fun initRefusedButton(holder: ViewHolder,
                                  item: EventsCheckGuestStatusResponse) {
        if ("refused" == item.status || "can_not_go" == item.status) {
            holder.btnRefuse.visibility = View.GONE
        } else {
            holder.btnRefuse.visibility = View.VISIBLE
            holder.btnRefuse.setOnClickListener {
                if (refusedListener != null) {
                    refusedListener!!.refusedAttend(item)
                }
            }
        }
    }

    private fun setFooterView(holder: FooterViewHolder, position: Int) {
        val webView = holder.webView
        // eventsItem is non-null here because a footer position exists only while footersCount is
        // 1.
        webView.loadData(eventsItem!!.description)
    }

    /**
     * Reached only at position 0, which exists only when eventsItem is non-null.
     */
    private fun setHeaderView(holder: HeaderViewHolder, position: Int) {
        holder.tvTitle.text = eventsItem!!.name

        if (!ListUtils.isEmpty(eventsItem!!.groupStatuses)) {
            holder.llGroupStatuses.visibility = View.VISIBLE

            // Joins the message of each non-null status, each ending in a newline. Two statuses
            // "a" and "b" give "a\nb\n".
            val statuses = StringBuilder()
            for (statusEntity in eventsItem!!.groupStatuses) {
                if (statusEntity != null) {
                    statuses.append(statusEntity.message).append("\n")
                }
            }
            holder.tvGroupStatusBody.text = statuses
        } else {
            holder.llGroupStatuses.visibility = View.GONE
        }

        if (TextUtils.isEmpty(eventsItem!!.address)) {
            holder.tvAddress.visibility = View.GONE
        } else {
            holder.tvAddress.visibility = View.VISIBLE
            holder.tvAddress.text = eventsItem!!.address
        }

        // startAtMillis is shown through the formatter built in init, so it follows the configured
        // timezone when one was applied.
        holder.tvDate.text = mTimeFormat.format(Date(eventsItem!!.startAtMillis))

        if (TextUtils.isEmpty(eventsItem!!.imageUrl)) {
            holder.ivImage.visibility = View.GONE
        } else {
            holder.ivImage.visibility = View.VISIBLE

            // Loads the image as a bitmap and passes it through LogoTransformation before it is
            // shown.
            Glide.with(mContext)
                    .load(eventsItem!!.imageUrl)
                    .asBitmap()
                    .transform(LogoTransformation(mContext))
                    .into(holder.ivImage)
        }

        // The same flag that hides the attend button also hides the participant count and its
        // label.
        if (mHideAttendButton) {
            holder.tvParticipantsCount.visibility = View.GONE
            holder.tvParticipantsCountLabel.visibility = View.GONE
        } else {
            holder.tvParticipantsCount.visibility = View.VISIBLE
            holder.tvParticipantsCountLabel.visibility = View.VISIBLE
            holder.tvParticipantsCount.text = peopleCount.toString()
        }
    }

    /**
     * Looks up the description view once per inflated footer.
     */
    class FooterViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val webView: CustomWebView

        init {
            webView = itemView.findViewById(R.id.description) as CustomWebView
        }
    }

    /**
     * Caches the header's views so rebinding does not repeat findViewById.
     */
    class HeaderViewHolder(header: View) : RecyclerView.ViewHolder(header) {

        val ivImage: ImageView
        val tvTitle: TextView
        val tvAddress: TextView
        val tvParticipantsCount: TextView
        val tvDate: TextView
        val tvParticipantsCountLabel: TextView
        val llGroupStatuses: LinearLayout
        val tvGroupStatusBody: TextView

        init {
            ivImage = itemView.findViewById(R.id.image) as ImageView
            tvTitle = itemView.findViewById(R.id.header) as TextView
            tvAddress = itemView.findViewById(R.id.address) as TextView
            tvParticipantsCount = itemView.findViewById(R.id.participants_count) as TextView
            tvDate = itemView.findViewById(R.id.date) as TextView
            tvParticipantsCountLabel = itemView.findViewById(R.id.participants_count_label) as TextView
            llGroupStatuses = itemView.findViewById(R.id.llGroupStatuses) as LinearLayout
            tvGroupStatusBody = itemView.findViewById(R.id.tvStatusBody) as TextView
        }
    }

    /**
     * Caches one guest row's views. The button and visibility states are overwritten on every
     * bind.
     */
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val tvEmail: TextView
        val tvStatus: TextView
        val tvMessage: TextView
        val btnRefuse: Button
        val ivAvatar: ImageView

        init {
            tvEmail = itemView.findViewById(R.id.events_email) as TextView
            tvStatus = itemView.findViewById(R.id.events_status) as TextView
            tvMessage = itemView.findViewById(R.id.events_message) as TextView
            btnRefuse = itemView.findViewById(R.id.events_button_refuse) as Button
            ivAvatar = itemView.findViewById(R.id.events_avatar) as ImageView
        }
    }

    /**
     * Receives the guest entry whose refuse button was tapped.
     */
    interface EventsRefusedListener {
        fun refusedAttend(response: EventsCheckGuestStatusResponse)
    }

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_FOOTER = 2
        /**
         * The resource type passed to getIdentifier when the status label is looked up by name.
         */
        const val STRING = "string"
    }
}
