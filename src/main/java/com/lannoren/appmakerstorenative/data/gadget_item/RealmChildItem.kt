package com.lannoren.appmakerstorenative.data.gadget_item

/**
 * An item that holds nested items of the same gadget.
 */
interface RealmChildItem {
    /**
     * Java sees List<? extends RealmItem>, so implementations may return a list of a concrete item
     * type.
     */
    val items: List<@JvmWildcard RealmItem>?
}
