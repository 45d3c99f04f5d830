package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * The category after (or before) categoryId, with its page count for PER_PAGE elements a page.
 */
class TakeAwayNextCategoryRequest(val gadgetId: Long, val categoryId: Long, val isNext: Boolean)
    : BaseRetrofitRequest<RealmTakeAwayItem>() {

    override fun loadDataFromNetwork(): RealmTakeAwayItem? {
        // Sends the items request's PER_PAGE, so the page count answered matches the pages that
        // request loads.
        return service?.getTakeAwayNextCategoryItems(gadgetId, categoryId, if (isNext) "next" else "prev",
                TakeAwayGadgetItemsRequest.PER_PAGE)
    }
}
