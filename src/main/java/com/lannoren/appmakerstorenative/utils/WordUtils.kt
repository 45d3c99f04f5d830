/*
 * Converts between key styles: "gadget_key" becomes "GadgetKey", and "gadgetKey" becomes
 * "gadget_key" by inserting underscores at lower-to-upper boundaries, then lowercasing.
 */
package com.lannoren.appmakerstorenative.utils

object WordUtils {

    fun capitalizeGadgetKey(input: String): String =
        input.split("_").map (String::capitalize).joinToString("")

    fun capitalize(input: String): String = input.capitalize()

    fun camelToUnderscore(str: String): String =
        (Regex("([a-z])([A-Z]+)").replace(str, "$1_$2")).toLowerCase()
}
