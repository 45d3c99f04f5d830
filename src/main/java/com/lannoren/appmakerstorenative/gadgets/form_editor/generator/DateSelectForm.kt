/*
 * Date field on a CustomDatePicker whose value is stored as day.month.year text with a one-based
 * month. restoreValue parses that text into the picker and getValueToSave rebuilds it, so both
 * must keep the same order and month offset.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.view.View

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.view.CustomDatePicker

import java.util.StringTokenizer

class DateSelectForm(item: RealmFormEditorItem, context: Context)
    : BaseForm(item, context) {

    private var datePicker: CustomDatePicker? = null

    override fun init(rootView: View) {
        // The picker takes the form item's id as its view id.
        datePicker = rootView.findViewById<View>(R.id.date_picker) as CustomDatePicker?
        datePicker?.id = item.id.toInt()
    }

    override fun restoreValue(value: String) {
        // Expects three dot-separated integers; fewer tokens or non-numbers throw. For example,
        // 5.3.Y becomes updateDate(Y, 2, 5).
        val st = StringTokenizer(value, ".")
        val day = st.nextToken().toInt()
        val month = st.nextToken().toInt()
        val year = st.nextToken().toInt()
        datePicker?.updateDate(year, month - 1, day)
    }

    override fun getValueToSave(): String? {
        datePicker?.let {
            // The picker month is zero-based, so one is added here and subtracted again on
            // restore.
            return StringBuffer(it.dayOfMonth.toString())
                    .append(".").append((it.month + 1).toString())
                    .append(".").append(it.year.toString())
                    .toString()
        }
        // Null only when the layout had no date_picker view.
        return null
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        fields[fieldString] = getValueToSave()
    }

    override fun getLayoutResId() = R.layout.fragment_gadget_formeditor_dateselect

    /**
     * This field never blocks submission.
     */
    override fun isValid(): Boolean = true
}
