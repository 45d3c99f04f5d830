package com.lannoren.appmakerstorenative.data.gadget_item

/**
 * An item of a gadget, stored with the id of the gadget it belongs to.
 */
interface RealmItem {
    /**
     * Java implementations provide it as the getGadgetId and setGadgetId pair.
     */
    var gadgetId: Long

    /**
     * Deletes the rows only this item links to; the item itself is deleted by the caller.
     */
    fun deleteCascade()
}
