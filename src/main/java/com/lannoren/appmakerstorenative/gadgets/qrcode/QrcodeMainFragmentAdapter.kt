/*
 * Binds RealmQrcodeItem rows for a RecyclerView on top of BaseRealmAdapter, which supplies
 * getItem, inflater, context and onItemClickListener. Each row shows the code's large image and
 * its name. A click reports the holder's current position and the bound item.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem
import com.lannoren.appmakerstorenative.utils.Glider

/**
 * QR code rows: the code's image and its name.
 */
class QrcodeMainFragmentAdapter(context: Context) : BaseRealmAdapter<RealmQrcodeItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.fragment_gadget_qrcode_item, parent, false))
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)
        holder.tvName.text = item.name
        // An item without an image passes a null URL to Glider.
        Glider.show(context, item.image?.large, holder.ivQrCode)
        holder.itemView.setOnClickListener {
            // While no listener is set, clicks do nothing. The position is read at click time, not
            // at bind time.
            onItemClickListener?.onItemClick(holder.adapterPosition, item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivQrCode: ImageView = view.findViewById(R.id.ivQrCodeItem)
        val tvName: TextView = view.findViewById(R.id.tvQrCodeName)
    }
}
