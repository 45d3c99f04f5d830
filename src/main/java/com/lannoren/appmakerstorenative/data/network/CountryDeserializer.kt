/*
 * Gson adapter that builds a Country only from an object that has both name and id, and returns
 * null for anything else rather than throwing.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.realm.Country
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class CountryDeserializer : JsonDeserializer<Country> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Country? {
        if (json == null) {
            return null
        }
        val jsonObject: JsonObject = json.asJsonObject
        if (jsonObject.get("name") != null && jsonObject.get("id") != null) {
            val name = jsonObject.get("name").asString
            // Unlike phone_code, iso2 is read without a check, so it must be present whenever name
            // and id are.
            val iso2 = jsonObject.get("iso2").asString
            val id = jsonObject.get("id").asLong
            var phoneCode: String? = null
            // phone_code may be absent, JSON null, a string or an array. For an array such as
            // ["44","1"], only "44" is kept, and an empty array leaves it null.
            jsonObject.get("phone_code").also {
                if (it != null && !it.isJsonNull) {
                    if (it.isJsonArray) {
                        it.asJsonArray.let {
                            if (it.size() > 0) {
                                phoneCode = it.get(0).asString
                            }
                        }
                    } else {
                        phoneCode = it.asString
                    }
                }
            }

            return Country(id).also {
                it.name = name
                it.phoneCode = phoneCode
                it.iso2 = iso2
            }
        }
        return null
    }
}
