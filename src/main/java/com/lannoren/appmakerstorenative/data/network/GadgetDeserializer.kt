/*
 * Turns a gadget JSON object into a RealmGadget, then parses its items array again into the item
 * class that matches the gadget's key. Each parsed item, and each nested child item at any depth,
 * gets the gadget's id and, when searchable, upper-cased search fields. All parsing goes through
 * GsonInstance, which registers no adapter for RealmGadget itself, so the first reflective parse
 * does not call back into this deserializer.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.gadget_item.ItemClassGenerator
import com.lannoren.appmakerstorenative.data.gadget_item.RealmChildItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmSearchableItem
import com.lannoren.appmakerstorenative.data.realm.ConditionalLogicContainer
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmGadgetItem
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.data.realm.RealmString
import com.lannoren.appmakerstorenative.gadgets.NotIncludedGadget
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import io.realm.RealmList
import io.realm.RealmObject

import java.lang.reflect.Type

class GadgetDeserializer : JsonDeserializer<RealmGadget> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmGadget {
        val gsonObj = json.asJsonObject
        val gson = GsonInstance.gson
        val gadget = gson.fromJson(json, RealmGadget::class.java)
        // A gadget counts as finished only when NotIncludedGadget reports its key as finished and
        // the gadget is not blocked.
        gadget.isFinished = NotIncludedGadget.isFinished(gadget.key) && !gadget.isBlocked

        val gsonItems = gsonObj.getAsJsonArray("items")

        if (gsonItems != null && !gsonItems.isJsonNull && gsonItems.size() > 0) {
            // If there is no Realm<Key>Item class, contentItems keeps whatever Gson set, and only
            // the items field below gets ids.
            val itemClass = ItemClassGenerator.getRealmItemClassForGadgetKey<RealmObject>(gadget.key)
            if (itemClass != null) {
                val items = RealmList<RealmObject>()
                for (itemJson in gsonItems) {
                    val item = gson.fromJson(itemJson, itemClass)
                    items.add(item as RealmObject)
                    addGadgetIdToItem(item, gadget.id)
                }
                gadget.contentItems = items
            }
            // These are the objects Gson placed in the gadget's own items field during the first
            // parse, and they need the same id stamping.
            gadget.items?.forEach {
                addGadgetIdToItem(it as RealmObject, gadget.id)
            }
        }

        return gadget
    }

    /**
     * A shared Gson with the adapters for nested types and Realm lists that gadgets and their
     * items contain.
     */
    object GsonInstance {
        val gson: Gson = GsonBuilder()
                .registerTypeAdapter(ConditionalLogicContainer::class.java, ConditionalLogicDeserializer())
                .registerTypeAdapter(DeliveryLocation::class.java, DeliveryLocationSerializerDeserializer())
                .registerTypeAdapter(object : TypeToken<RealmList<RealmLong>>() {}.type, RealmListLongDeserializer())
                .registerTypeAdapter(object : TypeToken<RealmList<RealmString>>() {}.type, RealmListStringDeserializer())
                .create()
    }

    private fun addGadgetIdToItem(item: RealmObject, gadgetId: Long) {
        if (item is RealmItem) {
            item.gadgetId = gadgetId
            item.updateSearchable()
        }
        if (item is RealmChildItem) {
            item.setChildItemsGadgetId(gadgetId)
        }
    }

    private fun RealmItem.updateSearchable() {
        if (this is RealmSearchableItem) {
            this.updateSearchFieldsToUpperCase()
        }
    }

    /**
     * Each child gets the id, then its own children are handled recursively, and only then are its
     * search fields updated, so nesting of any depth is covered.
     */
    private fun RealmChildItem.setChildItemsGadgetId(gadgetId: Long) {
        items?.forEach {
            it.gadgetId = gadgetId
            if (it is RealmChildItem) {
                it.setChildItemsGadgetId(gadgetId)
            }
            it.updateSearchable()
        }
    }
}
