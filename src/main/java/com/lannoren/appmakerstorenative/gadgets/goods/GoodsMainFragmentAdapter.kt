/*
 * Binds goods items to list rows that show the name and the large photo, and forwards row clicks
 * to the onItemClickListener inherited from BaseRealmAdapter.
 */
package com.lannoren.appmakerstorenative.gadgets.goods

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
import com.lannoren.appmakerstorenative.data.gadget_item.RealmGoodsItem
import com.lannoren.appmakerstorenative.data.realm.Photo
import com.bumptech.glide.Glide

class GoodsMainFragmentAdapter(context: Context) : BaseRealmAdapter<RealmGoodsItem>(context) {

    /**
     * Looks up the row's two views once, so binding does not search the hierarchy each time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewName: TextView
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.imageViewGoodsMainFragmentItem) as ImageView
            textViewName = itemView.findViewById(R.id.textViewNameGoodsMainFragmentItem) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_goods_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val holder = genericHolder as ViewHolder

        holder.textViewName.text = item.name

        val photo: Photo? = item.photo
        val url = photo?.large

        // Visibility is set in both branches because recycled rows keep the state of the previous
        // item; a missing photo or an empty large URL hides the image.
        if (TextUtils.isEmpty(url)) {
            holder.imageView.visibility = View.GONE
        } else {
            holder.imageView.visibility = View.VISIBLE

            Glide
                    .with(context)
                    .load(url)
                    .into(holder.imageView)
        }

        // The item is captured at bind time, while the position is read at click time from
        // adapterPosition; with no listener set, the click does nothing.
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(holder.adapterPosition, item)
            }
        }
    }

}
