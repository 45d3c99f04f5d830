package com.lannoren.appmakerstorenative.gadgets.take_away

import com.google.gson.annotations.SerializedName
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

/**
 * One page of shop elements and how many pages there are.
 */
class TakeAwayGadgetItemWrapper {
    /**
     * Gson keeps the defaults for missing fields: 0 pages and null items.
     */
    @SerializedName("total_pages_count")
    var totalPagesCount: Int = 0
    var items: MutableList<RealmTakeAwayItem>? = null
}
