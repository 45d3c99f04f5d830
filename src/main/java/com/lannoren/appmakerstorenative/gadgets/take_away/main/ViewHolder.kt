/*
 * Holds the child views of one take-away product row, so an adapter can bind price, discount,
 * stock, pack and cart data without looking views up again.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Every lookup runs once, when the holder is built, and is cast with `as` to a non-null type.
     * A row layout that lacks one of these ids, or uses a different widget type, therefore throws
     * as soon as the holder is created.
     */
    val imageView = view.findViewById<View>(R.id.image) as ImageView
    /**
     * The title uses the platform id android.R.id.text1, not an id from the app's own R class.
     */
    val tvTitle = view.findViewById<View>(android.R.id.text1) as TextView
    val tvPrice = view.findViewById<View>(R.id.take_away_price) as TextView
    val tvSubtitle = view.findViewById<View>(R.id.text_view_subtitle) as TextView
    val tvBarcode1 = view.findViewById<View>(R.id.tvBarcode1) as TextView

    /**
     * The cart buttons are kept as plain View, so the layout may use any widget type for them.
     */
    val btnRemoveFromCart = view.findViewById<View>(R.id.btnRemoveFromCart) as View
    val btnAddToCart = view.findViewById<View>(R.id.btnAddToCart) as View

    val tvDiscount = view.findViewById<View>(R.id.tvDiscount) as TextView
    val tvDiscountLabel = view.findViewById<View>(R.id.tvDiscountLabel) as TextView
    val tvStatus = view.findViewById<View>(R.id.tvStatus) as TextView
    val tvPiecesInPack = view.findViewById<View>(R.id.tvPiecesInPack) as TextView
    val tvPiecesInPackLabel = view.findViewById<View>(R.id.tvPiecesInPackLabel) as TextView
    val rootContainer = view.findViewById<View>(R.id.rootContainer) as ViewGroup
    val tvQuantity = view.findViewById<View>(R.id.tvQuantity) as TextView
    val tvQuantityLabel = view.findViewById<View>(R.id.tvQuantityLabel) as TextView
    val tvCountInCart = view.findViewById<View>(R.id.tvCountInCart) as TextView
    val tvTotalCountInCart = view.findViewById<View>(R.id.tvTotalCountInCart) as TextView
    val tvSaleBadge = view.findViewById<View>(R.id.tvSale) as TextView
    val saleBadgeContainer = view.findViewById<View>(R.id.llSaleBadge) as ViewGroup
    val tvBaseQty = view.findViewById<View>(R.id.tvBaseQty) as TextView
}
