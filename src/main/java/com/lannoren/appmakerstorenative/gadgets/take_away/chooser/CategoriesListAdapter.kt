/*
 * RecyclerView adapter that lists take-away categories, each row with a title, an optional icon
 * and an optional item count. One row is highlighted by id. Data can arrive page by page through
 * setData, which appends. A row click moves the highlight, calls the listener and rebinds every
 * row.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.CategoryListFragment.ViewHolder
import com.bumptech.glide.Glide

class CategoriesListAdapter(private val context: Context) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Must be set through setItemLayout before the list creates any rows, since onCreateViewHolder
     * inflates it.
     */
    @LayoutRes private var mLayoutResId: Int = 0
    var listener: ((RealmTakeAwayItem) -> Unit)? = null
    private var mData: MutableList<RealmTakeAwayItem>? = null
    /**
     * Compared with each item's id in onBindViewHolder; only rows with a matching id are drawn
     * selected.
     */
    private var mSelectedItemId: Long = 0L

    fun setItemLayout(@LayoutRes layoutResId: Int) {
        mLayoutResId = layoutResId
    }

    fun setSelectionId(itemId: Long) {
        mSelectedItemId = itemId
    }

    // Appends to the current data; a null argument resets it
    fun setData(data: MutableList<RealmTakeAwayItem>?) {
        // The first list passed in is kept as is and later pages are added into that same list
        // object. For example, setData([A,B]) then setData([C]) gives [A,B,C], while setData(null)
        // then setData([D]) starts over with [D].
        if (mData == null || data == null) {
            mData = data
        } else {
            mData!!.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(mLayoutResId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount is 0 while mData is null, so binding only happens once data exists.
        val item: RealmTakeAwayItem = mData!![position]
        holder.tvTitle.text = item.name

        // The icon and count views are nullable because the chosen item layout may not contain
        // them.
        holder.ivIcon?.let {
            val smallPhoto = item.smallPhoto
            if (!TextUtils.isEmpty(smallPhoto)) {
                it.visibility = View.VISIBLE
                Glide.with(context ).load(smallPhoto).into(it)
            } else {
                it.visibility = View.GONE
            }
        }

        holder.tvCount?.text = item.itemsCount.toString()

        holder.llContainer.isSelected = item.id == mSelectedItemId
        // Rebinding every row after the click clears the highlight on the previously selected row.
        holder.llContainer.setOnClickListener {
            mSelectedItemId = item.id
            listener?.invoke(item)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }
}
