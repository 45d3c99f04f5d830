/*
 * Renders a row of tab checkboxes, one for each menu id in the list, and sizes each tab to an
 * equal share of the display width. The adapter keeps the selected menu id in currentTab, and
 * binding checks every box whose id matches it. A tap on a tab that is not already selected stores
 * its id and notifies onTabClickListener. All tabs are then rebound, so the check marks follow
 * currentTab.
 */
package com.lannoren.appmakerstorenative.gadgets.promo

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity

class PromoTabsAdapter(private val mContext: Context, private val mItems: List<Int>?) : RecyclerView.Adapter<PromoTabsAdapter.ViewHolder>() {

    /**
     * Holds a menu id from mItems, not an adapter position.
     */
    var currentTab = 0

    var onTabClickListener: OnTabClickListener? = null

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView as CheckBox
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.fragment_gadget_promo_tab_item, parent, false)

        // Each tab takes an equal share of the screen width
        val width = mContext.resources.displayMetrics.widthPixels
        // The screen width is split by the tab count. For example, 1080 px across 4 tabs gives
        // each tab 270 px.
        view.layoutParams = RecyclerView.LayoutParams(width / itemCount, RecyclerView.LayoutParams.MATCH_PARENT)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        @StringRes var name = 0
        @DrawableRes var drawable = 0

        // getItemCount returns 0 when mItems is null, so no position is bound and this non-null
        // assertion is not reached.
        val menuId = mItems!![position]
        // Maps the TakeAwayActivity tab constants to a label and an icon. An id outside these four
        // leaves both resource ids at 0.
        when (menuId) {
            TakeAwayActivity.TAB_ALL -> {
                name = R.string.take_away_tab_all
                drawable = R.drawable.ic_tab_all
            }
            TakeAwayActivity.TAB_NEW -> {
                name = R.string.take_away_tab_new
                drawable = R.drawable.ic_tab_new
            }
            TakeAwayActivity.TAB_HOT -> {
                name = R.string.take_away_tab_hot
                drawable = R.drawable.ic_tab_hot
            }
            TakeAwayActivity.TAB_SALE -> {
                name = R.string.take_away_tab_sale
                drawable = R.drawable.ic_tab_sale
            }
        }

        holder.checkBox.isChecked = currentTab == menuId
        holder.checkBox.text = mContext.getString(name)
        // Only the top slot gets the icon, so it sits above the label.
        holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mContext, drawable), null, null)

        holder.itemView.setOnClickListener {
            if (currentTab != menuId) {
                currentTab = menuId
                if (onTabClickListener != null) {
                    onTabClickListener!!.onTabClicked(menuId)
                }
            }
            // Runs even when the tapped tab was already current, so every visible tab is rebound
            // either way.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (mItems != null) mItems.size else 0
    }

    interface OnTabClickListener {
        fun onTabClicked(menuId: Int)
    }
}
