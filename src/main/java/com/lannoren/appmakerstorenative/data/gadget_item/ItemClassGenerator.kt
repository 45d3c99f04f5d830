/*
 * Resolves a gadget key to a Realm item class by reflection, returning null when no matching class
 * exists in this package.
 */
package com.lannoren.appmakerstorenative.data.gadget_item

import android.util.Log

import com.lannoren.appmakerstorenative.utils.WordUtils

import io.realm.RealmObject

object ItemClassGenerator {
    private val PACKAGE_NAME = ItemClassGenerator::class.java.getPackage().name

    // Item classes are looked up by the "Realm<Key>Item" naming convention in this package
    fun <T : RealmObject> getRealmItemClassForGadgetKey(key: String): Class<T>? {
        var result: Class<T>? = null
        val className = WordUtils.capitalizeGadgetKey(key)
        // If WordUtils returns "Foo" for the key, this builds "<this package>.RealmFooItem".
        val itemClassName = PACKAGE_NAME + ".Realm" + className + "Item"
        try {
            result = Class.forName(itemClassName) as Class<T>
        } catch (e: ClassNotFoundException) {
            Log.w("ItemClassGenerator", "Add $itemClassName implementation to project if you need it")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
