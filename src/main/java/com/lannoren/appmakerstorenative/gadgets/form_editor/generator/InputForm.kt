/*
 * Text field whose checks depend on the form item's flags: mandatory, address and sender-email
 * items must be non-empty, and address or sender-email items must also hold an email. Validators
 * are registered in init, so isValid checks nothing until createView has run.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.rengwuxian.materialedittext.MaterialEditText

class InputForm(formItem: RealmFormEditorItem, context: Context)
    : BaseForm(formItem, context) {

    private var etInput: MaterialEditText? = null

    /**
     * init appends validators to it each time init runs.
     */
    private val validator = METMassValidator()

    override fun init(rootView: View) {
        etInput = rootView.findViewById<View>(R.id.edit_text_input) as MaterialEditText?

        etInput?.id = item.id.toInt()

        // An optional sender-email item still gets the empty check, so it cannot be left blank.
        if (item.isMandatory || item.isAddress || item.isSenderEmail) {
            validator.add(etInput, METMassValidator.EmptyValidator(context.getString(R.string.formvalidations_empty)))
        }

        if (item.isAddress || item.isSenderEmail) {
            validator.add(etInput, METMassValidator.EmailValidator(context.getString(R.string.formvalidations_not_email)))
        }
    }

    override fun restoreValue(value: String) {
        etInput?.setText(value)
    }

    override fun isValid(): Boolean = validator.validate()

    override fun getValueToSave(): String? {
        // Null only when the layout had no edit_text_input view.
        return etInput?.let { it.text?.toString() }
    }

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String?>) {
        getValueToSave()?.let {
            // Blank input leaves the key out of the request instead of mapping it to an empty
            // string.
            if (!TextUtils.isEmpty(it)) {
                fields[fieldString] = it
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_gadget_formeditor_input

}
