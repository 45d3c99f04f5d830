/*
 * Items implement this to uppercase their search fields, aided by a static helper.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

public interface RealmSearchableItem {

    void updateSearchFieldsToUpperCase();

    static String getInUpperCase(String value) {
        if(value != null){
            return value.toUpperCase();
        }

        // Null input yields null instead of throwing.
        return null;
    }
}
