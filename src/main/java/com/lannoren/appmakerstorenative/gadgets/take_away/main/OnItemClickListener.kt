/*
 * The two taps a catalogue row reports: opening an element, and adding it to or removing it from
 * the cart.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

interface OnItemClickListener {
    fun onItemClicked(item: RealmTakeAwayItem)
    fun onAddRemoveItemClicked(product: RealmTakeAwayItem, isAdded: Boolean)
}
