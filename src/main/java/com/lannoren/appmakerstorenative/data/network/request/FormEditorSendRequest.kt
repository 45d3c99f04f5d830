package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * Sends a filled form of a form editor gadget; fields are the form's request fields.
 */
class FormEditorSendRequest(val gadgetId: Long, val fields: Map<String, String>) : BaseRetrofitRequest<Void>() {

    /**
     * fields are passed on unchanged, one entry for each form field.
     */
    override fun loadDataFromNetwork(): Void? = service?.formEditorSendRequest(gadgetId, fields)
}
