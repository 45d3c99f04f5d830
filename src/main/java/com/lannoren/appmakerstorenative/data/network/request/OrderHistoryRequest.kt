package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * The end user's orders of a period: "week", "month" or "all".
 */
class OrderHistoryRequest(val period: String) : BaseRetrofitRequest<TakeAwayOrdersResponse>() {

    override fun loadDataFromNetwork(): TakeAwayOrdersResponse? {
        // period is not checked here, so any value other than the three listed is passed on as it
        // is.
        return service?.getOrderHistory(period)
    }
}
