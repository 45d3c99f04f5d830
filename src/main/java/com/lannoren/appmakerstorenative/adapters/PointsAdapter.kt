/*
 * Shows the user's points per shop in a RecyclerView, one two-line row each: the shop title, then
 * the available points and the earning rule joined by a newline. setData replaces the whole sparse
 * array and triggers a full rebind. onBindViewHolder reads rows by index with valueAt, so they
 * appear in ascending key order.
 */
package com.lannoren.appmakerstorenative.adapters

import android.content.Context
import android.support.v4.util.LongSparseArray
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.fragments.login.LoginPointsListFragment

/**
 * The user's points, one row per shop: the points available and how they are earned.
 */
class PointsAdapter(private val context: Context) : RecyclerView.Adapter<PointsAdapter.PointsViewHolder>() {

    /**
     * Starts as an empty array, so getItemCount is 0 before setData is called.
     */
    private var mData = LongSparseArray<LoginPointsListFragment.PointsInfo>()

    fun setData(data: LongSparseArray<LoginPointsListFragment.PointsInfo>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointsViewHolder =
            PointsViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: PointsViewHolder, position: Int) {
        // valueAt returns the position-th entry in ascending key order, so row order follows the
        // long keys, not the order they were added.
        val info = mData.valueAt(position)
        holder.tvTitle.text = info.title
        // Missing point details show as 0 available, and a missing currency as an empty string in
        // the rule text.
        holder.tvPoints.text = context.getString(R.string.points_available, info.pointDetails?.available ?: 0) + "\n" +
                context.getString(R.string.points_rule, info.pointsReward, info.amountForPoints, info.currency ?: "")
    }

    /**
     * Holds the text1 and text2 views of the platform two-line layout inflated in
     * onCreateViewHolder.
     */
    class PointsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(android.R.id.text1)
        val tvPoints: TextView = view.findViewById(android.R.id.text2)
    }
}
