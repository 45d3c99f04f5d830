/*
 * Loads a gadget's notification templates page by page from the API and exposes them as LiveData
 * of ViewModelResult, alongside separate LiveData for create and remove outcomes. The template
 * list is created lazily on the first getter call, which also starts the first fetch. Each fetch
 * builds a page-keyed data source and a paged-list observable. Pages that load become success
 * results, while an empty or failed page posts an empty or error result directly. Every
 * subscription is registered through addToCompositeDisposable.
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
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class NotificatorViewModel(app: Application, val gadgetId: Long) : BaseAndroidViewModel(app) {

    private val mApi: LannorenApi = AMSApplication.get(app).apiComponent.api

    /**
     * Stays null until getTemplateListLiveData is first called, so fetchTemplates, and with it
     * reloadTemplates, does nothing before then.
     */
    private var mTemplateListLiveData: MutableLiveData<ViewModelResult<PagedList<NotificatorTemplate>>>? = null
    private val mCreateTemplateLiveData = MutableLiveData<ViewModelResult<NotificatorTemplate>>()
    private val mRemoveTemplateLiveData = MutableLiveData<ViewModelResult<Boolean>>()

    fun getTemplateListLiveData(): LiveData<ViewModelResult<PagedList<NotificatorTemplate>>> {
        // The first call creates the holder and starts loading, and later calls return the same
        // instance without refetching.
        if (mTemplateListLiveData == null) {
            mTemplateListLiveData = MutableLiveData()
            fetchTemplates()
        }
        return mTemplateListLiveData!!
    }

    fun getCreateTemplateLiveData() = mCreateTemplateLiveData

    fun getRemoveTemplateLiveData() = mRemoveTemplateLiveData

    fun reloadTemplates() {
        fetchTemplates()
    }

    private fun fetchTemplates() {
        val liveData = mTemplateListLiveData
        if (liveData != null) {
            // This uses setValue rather than postValue, so fetchTemplates must run on the main
            // thread, as must its callers.
            liveData.value = ViewModelResult.progress()

            val dataSourceFactory = object : DataSource.Factory<Int, NotificatorTemplate>() {
                override fun create(): PageKeyedDataSource<Int, NotificatorTemplate> {
                    return object : PageKeyedDataSource<Int, NotificatorTemplate>() {
                        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NotificatorTemplate>) {
                            // The next key comes from the page size: 20 templates from page 1 give
                            // key 2, while 7 templates give null and paging stops.
                            addToCompositeDisposable(Single.fromCallable { getTemplates(START_PAGE) }
                                    .subscribe({ templates ->
                                        if (templates != null && !templates.isEmpty()) {
                                            // A short page means there is no next page
                                            callback.onResult(templates, null, if (templates.size < DEFAULT_ITEMS_PER_PAGE) null else START_PAGE + 1)
                                        } else {
                                            // On a null or empty first page the callback is not
                                            // called, and the empty result reaches observers
                                            // instead.
                                            liveData.postValue(ViewModelResult.empty())
                                        }
                                    }) {
                                        liveData.postValue(ViewModelResult.error(it))
                                        it.printStackTrace()
                                    })
                        }

                        /**
                         * loadInitial always passes null as the previous key, so the paging
                         * library never asks for earlier pages.
                         */
                        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NotificatorTemplate>) {
                        }

                        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NotificatorTemplate>) {
                            // With key 2 and a full page of 20 templates, the next key becomes 3,
                            // and any shorter page ends the list.
                            addToCompositeDisposable(Single.fromCallable<List<NotificatorTemplate>> { getTemplates(params.key) }
                                    .subscribe({ templates -> callback.onResult(templates, if (templates.size < DEFAULT_ITEMS_PER_PAGE) null else params.key + 1) }) {
                                        liveData.postValue(ViewModelResult.error(it))
                                        it.printStackTrace()
                                    })
                        }

                        private fun getTemplates(pageKey: Int): List<NotificatorTemplate> {
                            return mApi.getAllNotificatorTemplates(gadgetId, pageKey, DEFAULT_ITEMS_PER_PAGE)
                        }
                    }
                }
            }
            // DEFAULT_ITEMS_PER_PAGE is both the API page size and the paged list's page size, so
            // the short-page check above matches what the list requests. Empty lists are skipped
            // so they do not overwrite an empty or error result already posted.
            addToCompositeDisposable(RxPagedListBuilder<Int, NotificatorTemplate>(dataSourceFactory, DEFAULT_ITEMS_PER_PAGE)
                    .buildObservable()
                    .subscribe { notificatorTemplates ->
                        if (!notificatorTemplates.isEmpty()) {
                            liveData.value = ViewModelResult.success(notificatorTemplates)
                        }
                    })
        }
    }

    /**
     * Sends a body of the form {"message_template": {"text": text}} on the IO scheduler, preceded
     * by a progress result.
     */
    fun createTemplate(text: String?) {
        mCreateTemplateLiveData.postValue(ViewModelResult.progress())

        addToCompositeDisposable(Single.fromCallable<NotificatorTemplate> {
            val body = JsonObject().apply {
                add("message_template", JsonObject().apply {
                    addProperty("text", text)
                })
            }

            mApi.createNotificatorTemplate(gadgetId, body)
        }.subscribeOn(Schedulers.io())
                .subscribe({ notificatorTemplate ->
                    mCreateTemplateLiveData.postValue(ViewModelResult.success(notificatorTemplate))
                }) {
                    mCreateTemplateLiveData.postValue(ViewModelResult.error(it))

                })
    }

    fun removeTemplate(id: Long) {
        mRemoveTemplateLiveData.postValue(ViewModelResult.progress())

        // The API call's return value is ignored: completing without an exception counts as
        // success, and any thrown exception becomes an error result.
        addToCompositeDisposable(Single.fromCallable<Boolean> {
            mApi.removeNotificatorTemplate(gadgetId, id)

            true
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    mRemoveTemplateLiveData.postValue(ViewModelResult.success(true))
                }) {
                    mRemoveTemplateLiveData.postValue(ViewModelResult.error(it))
                })
    }

    /**
     * Lets a ViewModelProvider build the view model with its gadgetId constructor argument.
     */
    class Factory(val app: Application, val gadgetId: Long) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts only NotificatorViewModel or a supertype of it, so the cast below holds.
            if (!modelClass.isAssignableFrom(NotificatorViewModel::class.java)) {
                throw IllegalArgumentException("Such class is not supported by factory")
            }
            @Suppress("UNCHECKED_CAST")
            return NotificatorViewModel(app, gadgetId) as T
        }
    }

    companion object {
        /**
         * Also serves as the threshold for detecting the last page.
         */
        const val DEFAULT_ITEMS_PER_PAGE = 20
        const val START_PAGE = 1
    }
}
