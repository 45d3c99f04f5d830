/*
 * Refilters the option list on each text change by giving the ListView a new adapter. The new
 * adapter holds only those of the form's options whose title starts with the typed text, ignoring
 * case.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView

import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorSpinnerAdapter

internal class SelectOptionTextWatcher(private val form: SelectForm,
                                       private val listView: ListView) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listView.adapter = FormEditorSpinnerAdapter(form.context,
                form.item.selectOptions.filter {
                    // With empty text every title matches and the full list returns; for example,
                    // "ap" keeps "Apple" and "apricot" but not "Grape".
                    it.title.startsWith(s.toString(), true)
                })
    }
}
