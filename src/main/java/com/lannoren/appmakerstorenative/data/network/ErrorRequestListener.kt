/*
 * Callback whose failures are split into HTTP-style errors with a parsed body and a lack of
 * network.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse

interface ErrorRequestListener<T> {
    fun onRequestSuccess(result: T?)

    fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse)

    fun onNoNetwork()
}
