/*
 * Supplies a spinner with a shop's extra discounts, one text row each, and uses each discount's id
 * as the row id.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment

/**
 * A shop's extra discounts: name and percent.
 */
class DiscountSpinnerAdapter(private val context: Context) : BaseAdapter() {

    private var discounts: List<Discount> = emptyList()

    fun setData(discounts: ArrayList<Discount>) {
        // The given list itself is kept, not a copy of it.
        this.discounts = discounts
        notifyDataSetChanged()
    }

    override fun getCount() = discounts.size

    override fun getItem(position: Int): Discount = discounts[position]

    override fun getItemId(position: Int) = discounts[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when one is given; the cast needs the layout's root to be a TextView,
        // as the root of simple_list_item_1 is.
        val view = (convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val discount = discounts[position]
        // E.g. the name Student with a percent that formatPercent renders as 10 reads "Student
        // (10%)".
        view.text = "${discount.name} (${TakeAwayCartFragment.formatPercent(discount.percent)}%)"
        return view
    }
}
