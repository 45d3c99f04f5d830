/*
 * Callback that AppSpiceManager calls on the main thread with either the result or the thrown
 * error.
 */
package com.lannoren.appmakerstorenative.data.network

interface RequestListener<T> {
    fun onRequestSuccess(result: T?)

    fun onRequestFailure(throwable: Throwable)
}
