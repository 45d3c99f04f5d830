package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * Subscribes an email address to an email gadget's list. The API answers with the stored entry,
 * which is read into this same class.
 */
class CreateEmailListItemRequest(val gadgetId: Long, val email: String)
    : BaseRetrofitRequest<CreateEmailListItemRequest>() {

    override fun loadDataFromNetwork(): CreateEmailListItemRequest? {
        // The email is passed on as given, with no format check here; null when no service is set.
        return service?.createEmailListItem(gadgetId, email)
    }
}
