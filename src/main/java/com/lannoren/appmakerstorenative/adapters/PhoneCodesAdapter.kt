/*
 * Shows countries in a list, each row giving the country's name over its phone code in the
 * platform's two-line item layout. setData swaps in new Realm results and asks the list to redraw.
 * getCount, getItem and getView then read those results by position.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.lannoren.appmakerstorenative.data.realm.Country

import io.realm.RealmResults

/**
 * Countries with their phone codes, for the phone code chooser.
 */
class PhoneCodesAdapter(private val context: Context?) : BaseAdapter() {

    /**
     * Null until setData is called, so getCount reports 0 and the list is empty.
     */
    private var mData: RealmResults<Country>? = null

    fun setData(data: RealmResults<Country>?) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mData?.size ?: 0

    /**
     * Takes only positions below getCount; with no data set, the !! assertions throw.
     */
    override fun getItem(position: Int): Country = mData!![position]!!

    override fun getItemId(position: Int): Long = getItem(position).id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as handed in, so only new rows are inflated.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val country = getItem(position)
        view.findViewById<TextView>(android.R.id.text1).text = country.name
        view.findViewById<TextView>(android.R.id.text2).text = country.phoneCode
        return view
    }
}
