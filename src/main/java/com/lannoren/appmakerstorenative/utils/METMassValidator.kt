package com.lannoren.appmakerstorenative.utils

import android.util.Patterns

import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.METValidator

/**
 * Validates several fields at once; each field shows the message of its first failing validator.
 */
class METMassValidator {

    /**
     * A set keeps a field added twice from being validated twice; validation runs in the order of
     * adding.
     */
    private val mEditTexts = LinkedHashSet<MaterialEditText>()

    fun add(editText: MaterialEditText?, validator: METValidator) {
        editText ?: return
        editText.addValidator(validator)
        mEditTexts.add(editText)
    }

    /**
     * Every field is validated, so all errors show at once.
     */
    fun validate(): Boolean = mEditTexts.map { it.validate() }.all { it }

    class EmptyValidator(errorMessage: String) : METValidator(errorMessage) {
        /**
         * Whitespace-only text fails too.
         */
        override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean = !isEmpty && text.isNotBlank()
    }

    /**
     * An empty field passes; EmptyValidator is the one that requires a value.
     */
    class EmailValidator(errorMessage: String) : METValidator(errorMessage) {
        /**
         * Surrounding spaces are ignored before matching.
         */
        override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                isEmpty || Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()
    }
}
