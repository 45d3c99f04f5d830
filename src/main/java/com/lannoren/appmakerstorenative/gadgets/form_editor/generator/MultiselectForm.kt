/*
 * Shows the item's select options as a column of checkboxes and saves the checked option ids as
 * one string. init builds one checkbox per option and tags each with its option id. Each click
 * calls checkChanged. restoreValue and getValueToSave read and write the checked ids through those
 * tags. meetCondition, for ConditionValidator, reports whether a given option's checked state
 * matches an expected rule. init has to run first, because until then checkBoxList is null and
 * getValueToSave returns null.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.gadgets.form_editor.ConditionValidator
import com.lannoren.appmakerstorenative.view.ThemedCheckBox

class MultiselectForm(
    formItem: RealmFormEditorItem,
    context: Context,
    private val checkChanged: () -> Unit
) : BaseForm(formItem, context), ConditionValidator {
    private var llCheckBoxContainer: LinearLayout? = null
    var checkBoxList: MutableList<CheckBox>? = null

    override fun init(rootView: View) {
        this.llCheckBoxContainer = rootView.findViewById<LinearLayout>(R.id.linear_layout_check_box)

        val options = item.selectOptions

        checkBoxList = arrayListOf()
        for (option in options) {
            val checkbox = ThemedCheckBox(context)
            checkbox.text = option.title
            // The view id is the option id cut down to Int. The tag keeps the full Long that the
            // lookups use.
            checkbox.id = option.id.toInt()
            checkbox.tag = option.id

            // Fires on every click, whether it checks or unchecks the box.
            checkbox.setOnClickListener {
                checkChanged()
            }

            checkBoxList?.add(checkbox)
            this.llCheckBoxContainer?.addView(checkbox)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_gadget_formeditor_multiselect

    override fun restoreValue(value: String) {
        // The saved value uses joinToString's default ", " separator, so it must be split on
        // exactly ", "; an empty value means nothing was checked.
        val selectedIds = if (value.isEmpty()) emptyList() else value.split(", ").map { it.toLong() }
        checkBoxList?.forEach {
            it.isChecked = selectedIds.contains(idFromTag(it))
        }
    }

    /**
     * With ids 3 and 7 checked this gives "3, 7". With nothing checked it gives an empty string.
     */
    override fun getValueToSave() = checkBoxList?.filter { it.isChecked }?.map { idFromTag(it) }?.joinToString()

    override fun isValid(): Boolean {
        return true
    }

    /**
     * A tag that is not a Long counts as id 0.
     */
    private fun idFromTag(it: CheckBox): Long = (it.tag as? Long) ?: 0

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        // The value goes under the bare field key and may be null before init.
        fields.put(fieldString, getValueToSave())
    }

    override fun meetCondition(fieldId: Long, equalityRule: Boolean): Boolean {
        val checkBox = checkBoxList?.find { idFromTag(it) == fieldId }
        val isChecked = checkBox != null && checkBox.isChecked
        // Returns true when the checked state matches equalityRule. An id with no checkbox counts
        // as unchecked, so it meets the condition only when equalityRule is false.
        return isChecked && equalityRule || !isChecked && !equalityRule
    }
}
