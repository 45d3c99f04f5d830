/*
 * Binds each photo item to a row with one image, loaded with Glide from the item's large photo.
 * Taps on a row go to the adapter's item click listener. Rows are inflated from
 * fragment_gadget_photo_item, and the view holder keeps its image view lookup.
 */
package com.lannoren.appmakerstorenative.gadgets.photo

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPhotoItem
import com.bumptech.glide.Glide

class PhotoMainFragmentAdapter(context: Context)
    : BaseRealmAdapter<RealmPhotoItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false for attachToRoot leaves it to RecyclerView to add the inflated row to the
        // parent.
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.fragment_gadget_photo_item, parent, false))
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val holder = genericHolder as ViewHolder
        val item = getItem(position)
        Glide.with(context)
            .load(item.photo.large)
            .into(holder.ivPicture)

        // A new listener is set on every bind. adapterPosition is read at tap time, while item is
        // the one captured at bind. Taps do nothing when no listener is set.
        val itemClickListener = View.OnClickListener {
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }
        holder.itemView.setOnClickListener(itemClickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookup runs once per holder rather than on every bind.
         */
        val ivPicture: ImageView = itemView.findViewById<View>(R.id.ivPicture) as ImageView
    }

}
