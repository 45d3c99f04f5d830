/*
 * Any JSON that is not an array, such as null or an object, yields an empty list rather than an
 * error.
 */
package com.lannoren.appmakerstorenative.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import io.realm.RealmList
import java.lang.reflect.Type

/**
 * Reads a JSON array of numbers into a RealmList of RealmLong.
 */
class RealmListLongDeserializer : JsonDeserializer<RealmList<RealmLong>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmList<RealmLong> {
        val list = RealmList<RealmLong>()
        if (json.isJsonArray) {
            // Elements are added in array order, so [3, 7] gives RealmLong 3 then RealmLong 7.
            json.asJsonArray.forEach { list.add(RealmLong(it.asLong)) }
        }
        return list
    }
}
