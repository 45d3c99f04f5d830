/*
 * Binds a paged list of notificator log entries to rows that show recipient name, marker and
 * creation time. The PagedListAdapter compares entries with NotificatorLog's diff callback,
 * inflates one row per holder, and formats each timestamp with a pattern in the device locale.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.lannoren.appmakerstorenative.utils.setTextOrHide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificatorLogAdapter(val context: Context) : PagedListAdapter<NotificatorLog, NotificatorLogAdapter.ViewHolder>(NotificatorLog.diffUtilCallback) {

    private val mDateFormat = SimpleDateFormat("HH:mm, dd MMMM yyyy", Locale.getDefault())

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvText: TextView = view.findViewById(R.id.tvText)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvMarker: TextView = view.findViewById(R.id.tvMarker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_notificator_log_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a position whose page has not loaded yet, and such a row is
        // left unbound.
        val item = getItem(position) ?: return

        holder.tvText.setTextOrHide(item.recipientName)
        holder.tvMarker.text = item.marker
        // createdAt is in seconds while Date expects milliseconds, so 1_500 becomes
        // Date(1_500_000).
        holder.tvDate.text = mDateFormat.format(Date(item.createdAt * 1000))
    }
}
