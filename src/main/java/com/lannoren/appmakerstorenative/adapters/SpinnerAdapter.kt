/*
 * Backs a Spinner with a list of id and title pairs. setData swaps the list, turning null into an
 * empty list, and notifies the widget. getView and getDropDownView both call text, passing the
 * platform layout for the closed spinner or for its open drop-down.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Titles with ids for a Spinner; getItemId gives the item's id.
 */
class SpinnerAdapter(private val context: Context?) : BaseAdapter() {

    class SpinnerItem(val id: Long, val title: String?)

    /**
     * Never null, because setData maps null to an empty list.
     */
    private var items: List<SpinnerItem> = emptyList()

    fun setData(items: ArrayList<SpinnerItem>?) {
        this.items = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): SpinnerItem = items[position]

    /**
     * The Spinner reports the selected item's own id rather than its position.
     */
    override fun getItemId(position: Int) = items[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
            text(convertView, parent, android.R.layout.simple_spinner_item, position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?) =
            text(convertView, parent, android.R.layout.simple_spinner_dropdown_item, position)

    private fun text(convertView: View?, parent: ViewGroup?, layout: Int, position: Int): View {
        // The cast relies on both platform spinner layouts having a TextView as their root view.
        val view = (convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)) as TextView
        view.text = items[position].title
        return view
    }
}
