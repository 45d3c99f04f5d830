/*
 * Decides whether each conditional form field is shown, using logic settings keyed by field id.
 * validateFormItems has no effect until conditionalLogicMap is assigned.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import com.lannoren.appmakerstorenative.data.realm.ConditionalLogicFormEditor
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.BaseForm

class ConditionalLogicManager {

    var conditionalLogicMap: Map<Long, ConditionalLogicFormEditor>? = null

    fun validateFormItems(formItems: List<BaseForm>?) {
        formItems?.let {
            // Items with no entry in the map keep their current isShow.
            it.filter { it.item.isConditional }
                    .forEach { item ->
                        conditionalLogicMap?.get(item.item.id)?.let { conditionalLogic ->
                            val isShow = "show" == conditionalLogic.actionType
                            val isAny = "any" == conditionalLogic.logicType

                            // Counts the rules that are met. A rule counts once if any form item
                            // with its fieldId implements ConditionValidator and meets the
                            // condition, and zero if no item has that id.
                            val countConditionRule = conditionalLogic.rules.fold(0) { sum, it ->
                                val isEqual = "is" == it.operator
                                sum + if (formItems.filter { field -> field.item.id == it.fieldId }
                                                .filterIsInstance<ConditionValidator>()
                                                .any { field -> field.meetCondition(it.inputId, isEqual) }) 1 else 0
                            }

                            // If 2 of 3 rules are met, "any" applies actionType and all-rules
                            // logic applies the opposite. With no rules, all-rules logic still
                            // applies actionType (0 == 0).
                            if (isAny && countConditionRule > 0 || !isAny && countConditionRule == conditionalLogic.rules.size) {
                                item.isShow = isShow
                            } else {
                                item.isShow = !isShow
                            }

                        }
                    }
        }
    }

}
