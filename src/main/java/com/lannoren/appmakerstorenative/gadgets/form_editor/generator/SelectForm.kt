/*
 * Implements a single-choice form field whose button opens a dialog listing the item's select
 * options, with a text box above the list that narrows it as the user types. The chosen option's
 * id is held in selectedItemId, with -1 meaning nothing chosen. The button label and the caller's
 * checkChanged callback are updated from the dialog's selection callback. That id is what gets
 * saved, restored, sent with the request and compared by meetCondition.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption
import com.lannoren.appmakerstorenative.gadgets.form_editor.ConditionValidator
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorSpinnerAdapter
import com.lannoren.appmakerstorenative.view.ThemedEditText

import org.jetbrains.anko.dip

class SelectForm(item: RealmFormEditorItem,
                 context: Context,
                 private val checkChanged: () -> Unit) : BaseForm(item, context), ConditionValidator {

    private var btnSpinner: Button? = null
    /**
     * Stays -1 until the user picks an option or a saved value is restored; fillRequestField
     * relies on -1 to leave the field out.
     */
    var selectedItemId: Long = -1L

    override fun getLayoutResId(): Int {
        return R.layout.fragment_gadget_formeditor_select_autocomplete
    }

    override fun init(rootView: View) {
        btnSpinner = rootView.findViewById(R.id.btnSpinner)
        // Sets the button's view id from the item id; toInt keeps only the low 32 bits of the
        // Long.
        btnSpinner?.id = item.id.toInt()
        btnSpinner?.setOnClickListener { showSpinner() }
    }

    private fun showSpinner() {
        // A new dialog is built on each click, and the selection callback captures it so the
        // dialog can close itself once an option is picked.
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(getView { result ->
            selectedItemId = result?.getId() ?: -1L
            btnSpinner?.text = result?.getTitle() ?: context.getString(R.string.spinner_choose)
            checkChanged()
            dialog.dismiss()
        })
        dialog.show()
    }

    private fun getView(onSelectedUnit: ((FormEditorSelectOption?) -> Unit)): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val padding = context.dip(8)
        linearLayout.setPadding(padding, padding, padding, padding)

        val editText = ThemedEditText(context)
        editText.hint = context.getString(R.string.filter)
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(padding, padding, padding, padding)
        editText.layoutParams = layoutParams
        linearLayout.addView(editText)

        val listView = ListView(context)
        listView.adapter = FormEditorSpinnerAdapter(context, item.selectOptions)
        linearLayout.addView(listView)

        // The watcher swaps in a filtered adapter on every edit; the click listener gets the same
        // watcher instance so it can detach it.
        val selectOptionTextWatcher = SelectOptionTextWatcher(this, listView)
        editText.addTextChangedListener(selectOptionTextWatcher)
        listView.onItemClickListener = SelectOptionClickListener(editText, selectOptionTextWatcher, onSelectedUnit)

        return linearLayout
    }

    override fun restoreValue(value: String) {
        // Throws NumberFormatException if the stored text is not a number. A value of "-1"
        // normally matches no option, so the label is left unchanged.
        selectedItemId = value.toLong()
        item.selectOptions
                .find { it.getId() == selectedItemId }
                ?.getTitle()
                ?.let { btnSpinner?.text = it }
    }

    override fun getValueToSave(): String? {
        return selectedItemId.toString()
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        // With nothing chosen the key is not added at all, rather than being sent as -1.
        if (selectedItemId != -1L)
            fields[fieldString] = selectedItemId.toString()
    }

    /**
     * A select field never blocks form validation.
     */
    override fun isValid(): Boolean {
        return true
    }

    override fun meetCondition(fieldId: Long, equalityRule: Boolean): Boolean {
        // Returns true when the match agrees with the rule; for example, with id 5 selected and
        // fieldId 5 it gives true for rule true and false for rule false.
        val equals = selectedItemId == fieldId
        return equals && equalityRule || !equals && !equalityRule
    }
}
