/*
 * Null and empty collections both count as empty.
 */
package com.lannoren.appmakerstorenative.utils

object ListUtils {

    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = list == null || list.isEmpty()
}
