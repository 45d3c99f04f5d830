package com.lannoren.appmakerstorenative.gadgets.form_editor

/**
 * A field that conditional logic rules can test: whether its option fieldId is chosen (equalityRule
 * true) or not chosen (false).
 */
interface ConditionValidator {
    /**
     * true when the option's chosen state matches equalityRule.
     */
    fun meetCondition(fieldId: Long, equalityRule: Boolean): Boolean
}
