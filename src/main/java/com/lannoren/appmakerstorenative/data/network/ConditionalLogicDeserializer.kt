package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.realm.ConditionalLogicContainer
import com.lannoren.appmakerstorenative.data.realm.ConditionalLogicFormEditor
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Reads the conditional logic object {"<field id>": {action_type, logic_type, rules}} into a list,
 * each entry keeping its field id; anything else (an empty array) gives an empty container.
 */
class ConditionalLogicDeserializer : JsonDeserializer<ConditionalLogicContainer> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ConditionalLogicContainer {
        val container = ConditionalLogicContainer()
        if (json.isJsonObject) {
            for ((fieldId, logicJson) in json.asJsonObject.entrySet()) {
                // The field id is only in the key, so it is set after each value is read.
                val logic = context.deserialize<ConditionalLogicFormEditor>(logicJson, ConditionalLogicFormEditor::class.java)
                // Object keys are strings. A key that is not a decimal long makes toLong throw
                // NumberFormatException, which fails the whole container.
                logic.fieldId = fieldId.toLong()
                container.conditionalLogics.add(logic)
            }
        }
        return container
    }
}
