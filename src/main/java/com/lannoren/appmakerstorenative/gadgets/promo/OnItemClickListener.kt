/*
 * Callbacks for promo list taps: the cart and more actions report the gadget, a plain item tap
 * reports the product, and add/remove reports the gadget, the product and an isAdded flag.
 */
package com.lannoren.appmakerstorenative.gadgets.promo

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.PromoGadget

interface OnItemClickListener {
    fun onCartClicked(gadget: PromoGadget)
    fun onMoreClicked(gadget: PromoGadget)
    fun onItemClicked(item: RealmTakeAwayItem)
    fun onAddRemoveItemClicked(gadget: PromoGadget, product: RealmTakeAwayItem, isAdded: Boolean)
}
