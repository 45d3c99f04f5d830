/*
 * Pairs a take-away item, which may be null, with the promo gadget it belongs to; both references
 * can be reassigned.
 */
package com.lannoren.appmakerstorenative.gadgets.promo

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.PromoGadget

class ListItem(var promoItem: RealmTakeAwayItem?, var gadget: PromoGadget)
