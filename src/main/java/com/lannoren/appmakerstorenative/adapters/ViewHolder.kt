/*
 * Holds the icon and title views of one cell, found by the framework ids android.R.id.icon and
 * text1.
 */
package com.lannoren.appmakerstorenative.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivIcon: ImageView = itemView.findViewById(android.R.id.icon)
    val tvTitle: TextView = itemView.findViewById(android.R.id.text1)
}
