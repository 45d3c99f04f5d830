/*
 * Shows take-away order history rows from setData, which also takes the shop filter, 0 meaning all
 * shops. Each row shows the order number, creation date, status and total in the given currency.
 * Only in the unfiltered list does it also show the title of a shop from the spinner items. Taps
 * and the reorder button go to onItemClickListener. The companion's formatters take just an order,
 * so they work without an adapter.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Past take-away orders: number, date, status, total and, when the list is not filtered by shop,
 * the shop; the cart icon orders it again.
 */
class OrdersAdapter(private val context: Context?, private val gadgets: ArrayList<SpinnerAdapter.SpinnerItem>?,
                    private val currency: String) : RecyclerView.Adapter<OrdersAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(item: TakeAwayOrder)
        fun onCartClick(item: TakeAwayOrder)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val tvTotal: TextView = view.findViewById(R.id.tvTotal)
        val tvGadget: TextView = view.findViewById(R.id.tvGadget)
        val btnReorder: View = view.findViewById(R.id.btnReorder)
    }

    /**
     * Chooses take_away_order_number_ffg over take_away_order_number for the title; it is read
     * while binding, so a change shows after the next redraw.
     */
    var applyFFG = false
    var onItemClickListener: OnItemClickListener? = null
    private var orders: List<TakeAwayOrder> = emptyList()
    private var filterGadgetId = 0L

    fun setData(orders: List<TakeAwayOrder>?, filterGadgetId: Long) {
        this.orders = orders ?: emptyList()
        this.filterGadgetId = filterGadgetId
        notifyDataSetChanged()
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gadget_take_away_order_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orders[position]
        val context = holder.itemView.context
        holder.tvTitle.text = context.getString(if (applyFFG) R.string.take_away_order_number_ffg else R.string.take_away_order_number, order.id)
        holder.tvDate.text = formatDate(order)
        // An order without a status is shown and coloured as STATUS_NEW.
        val status = order.status ?: TakeAwayOrderHistoryFragment.STATUS_NEW
        holder.tvStatus.text = TakeAwayOrderHistoryFragment.getStatus(context, status)
        holder.tvStatus.background = TakeAwayOrderHistoryFragment.getBackgroundForStatus(context, status)
        holder.tvTotal.text = formatTotal(order, currency)
        // The title is that of the first spinner item, skipping id 0, whose id is in the order's
        // widgets, or null if none matches. E.g. items with ids [0, 5, 8] and widgets [8, 5] give
        // the title of 5, since the spinner order decides.
        val gadgetTitle = getGadgetTitle(gadgets, order)
        holder.tvGadget.text = gadgetTitle
        // Shown only when there is no filter and a title was found.
        holder.tvGadget.visibility = if (filterGadgetId == 0L && gadgetTitle != null) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClickListener?.onClick(order) }
        holder.btnReorder.setOnClickListener { onItemClickListener?.onCartClick(order) }
    }

    companion object {
        /**
         * createdAt counts seconds, so it is multiplied by 1000 for Date, e.g. 90 becomes 90000
         * ms; the result shows a medium date and a short time in the device locale.
         */
        fun formatDate(order: TakeAwayOrder): String =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(order.createdAt * 1000))

        /**
         * Two decimals in the device locale, then the currency; e.g. 12.5 and EUR give "12.50 EUR"
         * in an English locale.
         */
        fun formatTotal(order: TakeAwayOrder, currency: String) = String.format(Locale.getDefault(), "%.2f %s", order.total, currency)

        /**
         * The title of the first shop of the order found among the spinner's shops.
         */
        fun getGadgetTitle(gadgets: List<SpinnerAdapter.SpinnerItem>?, order: TakeAwayOrder): String? =
                gadgets?.firstOrNull { it.id != 0L && order.widgets.contains(it.id) }?.title
    }
}
