/*
 * Binds employee records to rows in a RecyclerView: photo, name, position and an owner label. A
 * tap on a row passes the holder's current adapter position and the bound item to
 * onItemClickListener. Holders are recycled, so every bind sets each view's state explicitly
 * rather than relying on what a previous row left behind.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.utils.Glider

class EmployeesMainFragmentAdapter(context: Context) : BaseRealmAdapter<RealmEmployeesItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_gadget_employees_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)

        // adapterPosition is read at click time, so the listener reports the row's current index
        // even if rows moved after binding. The item is the one captured at bind time.
        holder.itemView.setOnClickListener { v -> onItemClickListener?.onItemClick(genericHolder.adapterPosition, item) }
        // A missing photo or an empty large URL hides the image view. Visibility is reset on every
        // bind so a recycled holder never keeps a previous row's state.
        val imageUrl = if (item.photo == null) null else item.photo.large
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.imageView.visibility = View.VISIBLE
            Glider.show(context, imageUrl, holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }
        holder.tvTitle.text = item.name
        holder.tvEmployeePosition.text = item.employeePosition


        // Clearing the text for non-owners stops a holder reused from an owner row from still
        // showing the owner label.
        if (item.isOwner) {
            holder.textViewIsOwner.setText(R.string.owner)
        } else {
            holder.textViewIsOwner.text = null
        }
    }

    /**
     * Caches the four row views so findViewById runs once per holder, not on every bind.
     */
    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imageView: ImageView
        val tvTitle: TextView
        val tvEmployeePosition: TextView
        val textViewIsOwner: TextView

        init {
            imageView = view.findViewById(R.id.imageViewEmployeesMainFragmentItem) as ImageView
            tvTitle = view.findViewById(R.id.textViewTitleEmployeesMainFragmentItem) as TextView
            tvEmployeePosition = view.findViewById(R.id.textViewEmployeesPositionEmployeesMainFragmentItem) as TextView
            textViewIsOwner = view.findViewById(R.id.textViewIsOwnerEmployeesMainFragmentItem) as TextView
        }
    }

}
