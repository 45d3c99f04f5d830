/*
 * Base class for network calls run by AppSpiceManager, which sets service before calling
 * loadDataFromNetwork on a background thread.
 */
package com.lannoren.appmakerstorenative.data.network

abstract class BaseRetrofitRequest<T> {
    open var priority = PRIORITY_NORMAL

    var service: LannorenApi? = null

    @Throws(Exception::class)
    abstract fun loadDataFromNetwork(): T?

    companion object {
        const val PRIORITY_HIGH = 0
        const val PRIORITY_NORMAL = 50
        const val PRIORITY_LOW = 100
    }
}
