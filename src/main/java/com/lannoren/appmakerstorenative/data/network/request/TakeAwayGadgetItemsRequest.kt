package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper

/**
 * One page of a shop level: the elements of category categoryId (0 = the top level). A search
 * query filters them; allLevels "all" searches every level below; elementType "categories" asks
 * for categories only.
 */
class TakeAwayGadgetItemsRequest(val gadgetId: Long, val categoryId: Long, val page: Int,
                                 val searchQuery: String?, val elementType: String?, val allLevels: String? = null)
    : BaseRetrofitRequest<TakeAwayGadgetItemWrapper>() {

    override fun loadDataFromNetwork(): TakeAwayGadgetItemWrapper? {
        // Category 0 is sent as null, not as 0, which asks for the top level.
        return service?.getTakeAwayGadgetItems(gadgetId, if (categoryId == 0L) null else categoryId, page, PER_PAGE,
                searchQuery, allLevels, elementType)
    }

    companion object {
        /**
         * Elements per page. TakeAwayNextCategoryRequest sends it too, so the page counts it gets
         * match these pages.
         */
        const val PER_PAGE = 20
    }
}
