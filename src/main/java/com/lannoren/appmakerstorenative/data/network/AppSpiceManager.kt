/*
 * Runs BaseRetrofitRequest objects off the main thread with RxJava and delivers each result or
 * error to its listener on the Android main thread. Call start before execute, because each
 * request copies the current api into its service field when it is executed. shouldStop clears the
 * api and disposes every pending subscription, so none of those listeners fire afterwards.
 */
package com.lannoren.appmakerstorenative.data.network

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AppSpiceManager(private val singleThread: Boolean = false) {
    private var api: LannorenApi? = null
    private val compositeDisposable = CompositeDisposable()

    fun <T> execute(request: BaseRetrofitRequest<out T>, requestListener: ErrorRequestListener<T>?) {
        // Wraps the ErrorRequestListener in ProxyRequestListener so that thrown errors reach it as
        // no-network or status-based failures.
        execute(request, if (requestListener == null) null else ProxyRequestListener(requestListener))
    }

    fun <T> execute(request: BaseRetrofitRequest<out T>, requestListener: RequestListener<in T>?) {
        request.service = api
        val execution = Single.fromCallable {
            // The result is boxed because RxJava 2 Single cannot emit null, while
            // loadDataFromNetwork may return null.
            val wrapper = ResponseWrapper<T>()
            wrapper.response = request.loadDataFromNetwork()
            return@fromCallable wrapper
        }.compose {
            // When singleThread is true, requests run one at a time on the shared single
            // scheduler; otherwise they run in parallel on the io pool.
            if (singleThread) {
                it.subscribeOn(Schedulers.single())
            } else {
                it.subscribeOn(Schedulers.io())
            }
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    requestListener?.onRequestSuccess(it.response)
                }) {
                    it.printStackTrace()
                    requestListener?.onRequestFailure(it)
                }
        compositeDisposable.add(execution)
    }

    fun shouldStop() {
        api = null
        compositeDisposable.clear()
    }

    fun start(api: LannorenApi) {
        this.api = api
    }

    private data class ResponseWrapper<T>(
            var response: T? = null
    )
}
