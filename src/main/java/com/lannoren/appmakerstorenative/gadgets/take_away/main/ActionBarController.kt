package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * Titles the action bar with the shop and shows the category picker strip under it (the
 * activity's llCategoryPicker): the category shown, tapping it picks another.
 */
class ActionBarController(private val activity: AppCompatActivity, title: String?, onClick: View.OnClickListener) {

    private val tvTitle: TextView?

    init {
        ActionBarUtils.setTitle(activity, title)
        // The activity may lack the picker; then tvTitle is null and every call here only sets the
        // title.
        val picker = activity.findViewById<View>(R.id.llCategoryPicker)
        tvTitle = picker?.findViewById(R.id.tvCategoryPickerTitle)
        picker?.visibility = View.VISIBLE
        picker?.setOnClickListener(onClick)
    }

    /**
     * "Root / category", one of them when the other is missing, or a prompt at the top level.
     */
    fun setActionBarTitle(rootName: String?, name: String?) {
        // ("Pizza", null) gives "Pizza"; (null, null) gives "", which shows the choose_category
        // prompt. Empty non-null names are kept.
        val title = listOfNotNull(rootName, name).joinToString(" / ")
        tvTitle?.text = if (title.isEmpty()) activity.getString(R.string.choose_category) else title
    }
}
