/*
 * Shows search results in an expandable list: each result group becomes a header row with its
 * title, and each of the group's data items becomes a child row with a name, a plain-text
 * description and a filled circle. New results arrive through the data setter, which redraws the
 * list. The header and circle color is read once from the app settings when the adapter is built.
 * Rows reuse recycled views through holders kept in each view's tag, and any group drawn collapsed
 * is expanded on the spot.
 */
package com.lannoren.appmakerstorenative.gadgets.search

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.SearchItem
import com.lannoren.appmakerstorenative.utils.AppContentSettings

import org.jsoup.Jsoup

class SearchAdapter : BaseExpandableListAdapter() {
    /**
     * Picked once in initSettings and used both as the header background and as the circle fill,
     * so the two always match.
     */
    private var mColor: Int = 0
    /**
     * A single drawable instance is set as the background of every child circle, so all circles
     * share one paint.
     */
    private lateinit var mDrawable: ShapeDrawable
    /**
     * Starts as an empty list, so the count methods return zero before any results arrive.
     */
    var data: SearchItem.SearchItemsList? = SearchItem.SearchItemsList()
        set(value) {
            // null leaves the current results in place
            if (value != null) {
                field = value
                notifyDataSetChanged()
            }
        }

    init {
        initSettings()
    }

    private fun initSettings() {
        val settings = AppContentSettings.instance

        // Light themes use the secondary background color; other themes use the main background
        // color.
        mColor = if (settings.isLight) settings.secondaryBackgroundColor else settings.backgroundColor
        mDrawable = ShapeDrawable(OvalShape())
        mDrawable.paint.color = mColor
        mDrawable.paint.style = Paint.Style.FILL
        mDrawable.paint.isAntiAlias = true
    }

    override fun getGroupCount(): Int = data?.size ?: 0

    /**
     * A missing group and a group whose datas list is null both count as zero children.
     */
    override fun getChildrenCount(groupPosition: Int): Int = data?.get(groupPosition)?.datas?.size ?: 0

    override fun getGroup(groupPosition: Int): SearchItem? = data?.get(groupPosition)

    override fun getChild(groupPosition: Int, childPosition: Int): SearchItem.DataItem? = data?.get(groupPosition)?.datas?.get(childPosition)

    /**
     * Groups are identified by their addWidgetId, and 0 is used when the position has no group.
     */
    override fun getGroupId(groupPosition: Int): Long = getGroup(groupPosition)?.addWidgetId ?: 0

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = getChild(groupPosition, childPosition)?.id ?: 0

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val viewHolder: GroupViewHolder
        // Only a freshly inflated view gets a holder stored in its tag, so the cast below relies
        // on every recycled group view having come through this branch.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_search_item_group, parent, false)
            viewHolder = GroupViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as GroupViewHolder
        }

        getGroup(groupPosition)?.let {
            viewHolder.tvTitle.text = it.title
            viewHolder.tvTitle.setBackgroundColor(mColor)
        }

        // With the fragment's group-click handler swallowing taps, this keeps every group open.
        if (!isExpanded) {
            (parent as ExpandableListView).expandGroup(groupPosition)
        }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              convertView: View?, parent: ViewGroup): View? {
        val view: View
        val viewHolder: ChildViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_search_item_child, parent, false)
            viewHolder = ChildViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ChildViewHolder
        }

        getChild(groupPosition, childPosition)?.let {
            viewHolder.tvTitle.text = it.name

            val htmlDescription = it.text
            // Null or empty text hides the description so that no blank line is left. Otherwise
            // Jsoup keeps only the text of the HTML, so "<p>Open <b>daily</b></p>" is shown as
            // "Open daily".
            if (TextUtils.isEmpty(htmlDescription)) {
                viewHolder.tvDescription.visibility = View.GONE
            } else {
                val description = Jsoup.parse(htmlDescription).text()
                viewHolder.tvDescription.text = description
                viewHolder.tvDescription.visibility = View.VISIBLE
            }

            // This is set on every bind, so a recycled row always shows the shared circle.
            viewHolder.ivCircle.background = mDrawable
        }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    /**
     * Holders cache the findViewById lookups for each row. Group and child layouts both use the
     * text_view_title id.
     */
    class GroupViewHolder(view: View) {
        val tvTitle: TextView = view.findViewById(R.id.text_view_title)
    }

    class ChildViewHolder(view: View) {
        val tvTitle: TextView = view.findViewById(R.id.text_view_title)
        val tvDescription: TextView = view.findViewById(R.id.text_view_description)
        val ivCircle: ImageView = view.findViewById(R.id.view_circle)
    }
}
