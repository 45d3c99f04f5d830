/*
 * Any JSON that is not an array, such as null or an object, yields an empty list rather than an
 * error.
 */
package com.lannoren.appmakerstorenative.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lannoren.appmakerstorenative.data.realm.RealmString
import io.realm.RealmList
import java.lang.reflect.Type

/**
 * Reads a JSON array of strings into a RealmList of RealmString.
 */
class RealmListStringDeserializer : JsonDeserializer<RealmList<RealmString>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmList<RealmString> {
        val list = RealmList<RealmString>()
        if (json.isJsonArray) {
            // Elements keep array order, and asString gives a number element as its text, so ["a",
            // 5] gives "a" then "5".
            json.asJsonArray.forEach { list.add(RealmString(it.asString)) }
        }
        return list
    }
}
