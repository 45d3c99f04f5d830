/*
 * Feeds a paged list of notificator templates into a RecyclerView, showing each template's text
 * and creation time. Each row can be swiped open to reveal a remove button. Item changes are
 * compared with the template's own diff callback, and taps are handed to two optional callbacks
 * set by the owner.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.lannoren.appmakerstorenative.view.SwipeRevealLayout

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificatorTemplateAdapter(val context: Context) : PagedListAdapter<NotificatorTemplate, NotificatorTemplateAdapter.ViewHolder>(NotificatorTemplate.diffUtilCallback) {
    /**
     * Hours and minutes first, then day, full month name and year, in the device's default locale.
     */
    private val mDateFormat = SimpleDateFormat("HH:mm, dd MMMM yyyy", Locale.getDefault())
    /**
     * Both callbacks are optional; while one is null, the matching tap does nothing.
     */
    var itemClickUnit: ((NotificatorTemplate) -> Unit)? = null
    var removeUnit: ((NotificatorTemplate) -> Unit)? = null

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val tvText: TextView = view.findViewById(R.id.tvText)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val btnRemove: ImageButton = view.findViewById(R.id.btnRemove)
        val clContainer: ConstraintLayout = view.findViewById(R.id.clContainer)
        val swipeRevealLayout: SwipeRevealLayout = view.findViewById(R.id.swipeRevealLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_notificator_list_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for placeholders that are not yet loaded, and such rows are left as
        // they were.
        getItem(position)?.let { item ->
            holder.tvText.text = item.text
            // createdAt is treated as seconds, while Date needs milliseconds, e.g. 1500000000
            // becomes 1500000000000.
            holder.tvDate.text = mDateFormat.format(Date(item.createdAt * 1000))

            // The listeners capture this bound item, so rebinding a recycled holder replaces them
            // with the new item's listeners.
            holder.btnRemove.setOnClickListener {
                removeUnit?.invoke(item)
            }

            holder.clContainer.setOnClickListener {
                itemClickUnit?.invoke(item)
            }

            // Closes the swipe layout on every bind so a recycled row does not stay open from a
            // previous item.
            holder.swipeRevealLayout.close(false)
        }
    }
}
