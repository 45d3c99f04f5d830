/*
 * Runs a search for query, which may be null and is forwarded unchanged, and returns the matches
 * as one list object.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.SearchItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

class SearchRequest(val query: String?) : BaseRetrofitRequest<SearchItem.SearchItemsList>() {

    override fun loadDataFromNetwork(): SearchItem.SearchItemsList? {
        return service?.getSearchItems(query)
    }
}
