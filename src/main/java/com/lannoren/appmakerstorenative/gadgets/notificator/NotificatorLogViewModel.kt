/*
 * Loads a gadget's notificator log from the API page by page into a PagedList, and can post a new
 * log entry for the same gadget. The first call to getLogListLiveData creates the LiveData and
 * starts the load. The data source fetches numbered pages of ten, posting empty or error results
 * straight into that LiveData. Non-empty lists arrive through the Rx paged-list observable and are
 * posted as success. Every subscription is passed to the base class's composite disposable.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.paging.DataSource
import android.arch.paging.PageKeyedDataSource
import android.arch.paging.PagedList
import android.arch.paging.RxPagedListBuilder
import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NotificatorLogViewModel(app: Application, val gadgetId: Long) : BaseAndroidViewModel(app) {

    companion object {
        const val START_PAGE = 1
        const val DEFAULT_ITEMS_PER_PAGE = 10
    }

    /**
     * Stays null until getLogListLiveData first runs; fetchLogs does nothing while it is null.
     */
    private var mLogListLiveData: MutableLiveData<ViewModelResult<PagedList<NotificatorLog>>>? = null
    internal val mApi: LannorenApi = AMSApplication.get(app).apiComponent.api

    /**
     * Later calls return the same LiveData without starting another load.
     */
    fun getLogListLiveData(): LiveData<ViewModelResult<PagedList<NotificatorLog>>> {
        if (mLogListLiveData == null) {
            mLogListLiveData = MutableLiveData()
            fetchLogs()
        }

        return mLogListLiveData!!
    }

    private fun fetchLogs() {
        mLogListLiveData?.apply {
            value = ViewModelResult.progress()

            val factory = object : DataSource.Factory<Int, NotificatorLog>() {
                override fun create(): DataSource<Int, NotificatorLog> = object : PageKeyedDataSource<Int, NotificatorLog>() {
                    /**
                     * Loads the first page of logs; an empty first page is reported as an empty result.
                     */
                    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<Int>,
                                             callback: PageKeyedDataSource.LoadInitialCallback<Int, NotificatorLog>) {
                        // With no subscribeOn, the API call runs on whichever thread the paging
                        // library calls loadInitial on.
                        val feed = Single.fromCallable { getLogs(START_PAGE) }
                                .subscribe({
                                    when {
                                        // An empty first page posts the empty result, and the
                                        // callback receives no page.
                                        it == null || it.isEmpty() -> mLogListLiveData?.postValue(ViewModelResult.empty())
                                        else -> {
                                            // A short page means there is no more data: 10 items
                                            // give next key 2, while 7 items give null and end
                                            // paging.
                                            val nextKey: Int? = if (it.size < DEFAULT_ITEMS_PER_PAGE) null else START_PAGE + 1
                                            callback.onResult(it, null, nextKey)
                                        }
                                    }
                                }, {
                                    mLogListLiveData?.postValue(ViewModelResult.error(it))
                                    it.printStackTrace()
                                })
                        addToCompositeDisposable(feed)
                    }

                    override fun loadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, NotificatorLog>) {
                        val feed = Single.fromCallable { getLogs(params.key) }
                                .subscribe({
                                    // The same rule applies from the requested key, so a full page
                                    // at key 3 asks for key 4 next.
                                    val nextKey: Int? = if (it.size < DEFAULT_ITEMS_PER_PAGE) null else params.key + 1
                                    callback.onResult(it, nextKey)
                                }, {
                                    mLogListLiveData?.postValue(ViewModelResult.error(it))
                                    it.printStackTrace()
                                })
                        addToCompositeDisposable(feed)
                    }

                    // Left empty because the initial page reports a null previous key, so paging
                    // only moves forward.
                    override fun loadBefore(params: PageKeyedDataSource.LoadParams<Int>,
                                            callback: PageKeyedDataSource.LoadCallback<Int, NotificatorLog>) {
                    }

                    // Page numbers start at START_PAGE (1), and each request asks for
                    // DEFAULT_ITEMS_PER_PAGE entries.
                    private fun getLogs(pageKey: Int): List<NotificatorLog> = mApi.getAllNotificatorLogs(gadgetId, pageKey, DEFAULT_ITEMS_PER_PAGE)
                }
            }

            // The builder gets a page size of ten, but loadInitial ignores the requested load size
            // and fetches one page.
            val feed = RxPagedListBuilder(factory, DEFAULT_ITEMS_PER_PAGE).buildObservable()
                    .subscribe(Consumer {
                        // Only non-empty lists are posted as success, so an empty result from
                        // loadInitial is not overwritten here.
                        if (!it.isEmpty()) {
                            postValue(ViewModelResult.success(it))
                        }
                    })
            addToCompositeDisposable(feed)
        }
    }

    /**
     * Sends {"message_log": {"recipient_name": name, "marker": marker}} on an IO thread. A null
     * name is written as JSON null, and both the response and any error are discarded.
     */
    fun createLog(name: String? = null, marker: String) {
        val feed = Single.fromCallable {
            val json = JsonObject().apply {
                add("message_log", JsonObject().apply {
                    addProperty("recipient_name", name)
                    addProperty("marker", marker)
                })
            }
            mApi.createNotificatorLog(gadgetId, json)
        }
                .subscribeOn(Schedulers.io())
                .subscribe({
                }, {
                })
        addToCompositeDisposable(feed)
    }

    /**
     * Supplies the Application and gadgetId that the view model's constructor needs, and throws
     * IllegalArgumentException for any class not assignable from NotificatorLogViewModel.
     */
    class Factory(val app: Application, val gadgetId: Long) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(NotificatorLogViewModel::class.java)) {
                throw IllegalArgumentException("Such class is not supported by factory")
            }
            return NotificatorLogViewModel(app, gadgetId) as T
        }
    }

}
