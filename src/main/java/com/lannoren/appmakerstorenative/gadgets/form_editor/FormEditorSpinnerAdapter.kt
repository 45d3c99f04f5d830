/*
 * Fills a spinner with form select options, showing each option's title in a platform dropdown row
 * and reporting the option's own id as the row id. Rows are recycled through a holder kept in the
 * view tag, so each inflated row looks up its text view only once.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption

class FormEditorSpinnerAdapter(context: Context, objects: List<FormEditorSelectOption>) :
        ArrayAdapter<FormEditorSelectOption>(context, android.R.layout.simple_dropdown_item_1line, objects) {

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        internal var textView: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val view: View

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)

            holder = ViewHolder()
            holder.textView = view.findViewById(android.R.id.text1) as TextView

            // The else branch casts the tag back, so every row built here must carry a holder.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // getItem must not return null for a valid position, or the !! throws.
        holder.textView!!.text = getItem(position)!!.title

        return view
    }

    /**
     * Selection listeners receive the option's stored id instead of its position.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)!!.id
    }
}
