/*
 * Binds RealmPoiItem rows for a RecyclerView on top of BaseRealmAdapter, which supplies getItem,
 * inflater, context and onItemClickListener. This class only creates the row holder and fills it
 * with the photo, name and address. context!! in the constructor throws when it is given a null
 * context.
 */
package com.lannoren.appmakerstorenative.gadgets.poi

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.utils.Glider

/**
 * POI rows: photo, name and address.
 */
class PoiMainFragmentAdapter(context: Context?) : BaseRealmAdapter<RealmPoiItem>(context!!) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.fragment_gadget_poi_item, parent, false))
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)
        holder.tvName.text = item.name
        holder.tvAddress.text = item.address
        // Rows use the large photo size. A POI without a photo passes a null URL to Glider.
        Glider.show(context, item.photo?.large, holder.ivPhoto)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it follows moves made since binding. The
            // item is the one captured when the row was bound.
            onItemClickListener?.onItemClick(holder.adapterPosition, item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById(R.id.ivPoiPhoto)
        val tvName: TextView = view.findViewById(R.id.tvPoiName)
        val tvAddress: TextView = view.findViewById(R.id.tvPoiAddress)
    }
}
