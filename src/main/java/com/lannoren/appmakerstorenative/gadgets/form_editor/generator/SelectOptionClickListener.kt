/*
 * Handles a tap in the option list. It hides the keyboard, detaches the filter watcher so the list
 * no longer refilters, and passes the tapped option to the form's callback.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.view.ThemedEditText

internal class SelectOptionClickListener(private val editText: ThemedEditText,
                                         private val textWatcher: TextWatcher,
                                         private val onSelectedUnit: (FormEditorSelectOption?) -> Unit) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        KeyboardUtil.hide(editText)
        editText.removeTextChangedListener(textWatcher)
        // If the adapter returns an item that is not a FormEditorSelectOption, the cast throws
        // ClassCastException.
        onSelectedUnit(parent.adapter.getItem(position) as FormEditorSelectOption?)
    }
}
