/*
 * Adapts the throwable-based RequestListener to ErrorRequestListener by sorting each failure into
 * no network, an HTTP error, or a generic error with status 0.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse

import retrofit.RetrofitError

class ProxyRequestListener<T>(private val mListener: ErrorRequestListener<T>?) : RequestListener<T> {

    override fun onRequestSuccess(result: T?) {
        mListener?.onRequestSuccess(result)
    }

    override fun onRequestFailure(throwable: Throwable) {
        if (mListener != null) {
            val errorModel: ErrorResponse
            try {
                if (throwable is RetrofitError) {
                    when {
                        (throwable.kind == RetrofitError.Kind.NETWORK) ->
                            mListener.onNoNetwork()
                        else -> {
                            errorModel = ErrorResponse.getFromRetrofitError(throwable)
                            // If the error carries no response, reading status throws
                            // NullPointerException, and the catch below reports it as a generic
                            // failure.
                            mListener.onRequestFailure(throwable.response.status, errorModel)
                        }
                    }
                } else {
                    // Status 0 marks failures that have no HTTP status; the throwable's message
                    // becomes the error text.
                    mListener.onRequestFailure(0, ErrorResponse(throwable.localizedMessage))
                }
            } catch (e: NullPointerException) {
                mListener.onRequestFailure(0, ErrorResponse(throwable.localizedMessage))
            }
        }
    }
}
