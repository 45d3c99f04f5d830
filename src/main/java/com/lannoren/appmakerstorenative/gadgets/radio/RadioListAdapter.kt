/*
 * Shows one row per radio station with its title and a play or pause icon. Only the row whose id
 * equals the last id given to setPlayingStatus shows pause, and all other rows show play. Row
 * clicks go to the click listener from the base adapter, along with the item that was bound to
 * that row.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmRadioItem

class RadioListAdapter(context: Context) : BaseRealmAdapter<RealmRadioItem>(context) {

    /**
     * Starts at -1, which no station id is expected to match, so every row shows play until the
     * first status arrives.
     */
    private var mLastPlayingId: Long = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_radio_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {

        val holder: ViewHolder = genericHolder as ViewHolder
        val item = getItem(position)
        holder.tvTitle.text = item.listTitle
        holder.itemView.setOnClickListener {
            onItemClickListener?.let {
                // adapterPosition is read when the row is tapped, not at bind time, so it follows
                // any moves made after binding.
                it.onItemClick(genericHolder.adapterPosition, item)
            }
        }
        if (item.id == mLastPlayingId) {
            holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_pause))
        } else {
            holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_play))
        }
    }

    fun setPlayingStatus(id: Long) {
        mLastPlayingId = id
        // The whole list is refreshed because the row that was playing before must switch back to
        // play, and that row's position is not kept.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(android.R.id.text1)
        val ivStatus: ImageView = view.findViewById(R.id.status)
    }
}
