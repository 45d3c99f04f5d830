/*
 * Exposes a paged newsfeed for a gadget as LiveData of ViewModelResult, which moves through
 * progress, then success, empty or error states. getFeedLiveData creates the holder once and
 * triggers fetchFeed. fetchFeed builds a page-keyed data source that fetches pages from one of
 * three API endpoints, chosen by PostType, and RxPagedListBuilder turns it into an observable of
 * PagedLists that are posted to the holder. Pages are numbered from 1 and hold ten items each, and
 * a short page ends paging. toggleLike sends a like toggle for one post on the io scheduler.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import android.arch.paging.PageKeyedDataSource
import android.arch.paging.PagedList
import android.arch.paging.RxPagedListBuilder

import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsfeedFeedViewModel(application: Application) : BaseAndroidViewModel(application) {

    companion object {
        const val START_PAGE = 1
        const val DEFAULT_ITEMS_PER_PAGE = 10
    }

    private val mApi = AMSApplication.get(application).apiComponent.api
    /**
     * Null until the first getFeedLiveData call; while it is null, fetchFeed and reloadFeed do
     * nothing.
     */
    private var mFeedLiveData: MutableLiveData<ViewModelResult<PagedList<NewsfeedItem>>>? = null

    /*
     * Getters
     */

    fun getFeedLiveData(gadgetId: Long, postType: PostType): LiveData<ViewModelResult<PagedList<NewsfeedItem>>> {
        // Only the first call creates the holder and starts a fetch; later calls return the same
        // instance and ignore their gadgetId and postType.
        return mFeedLiveData ?: MutableLiveData<ViewModelResult<PagedList<NewsfeedItem>>>().also {
            mFeedLiveData = it
            fetchFeed(gadgetId, postType)
        }
    }

    fun reloadFeed(gadgetId: Long, postType: PostType) {
        fetchFeed(gadgetId, postType)
    }

    private fun fetchFeed(gadgetId: Long, postType: PostType) {
        mFeedLiveData?.apply {
            // This uses value rather than postValue, so fetchFeed must run on the main thread; the
            // data source callbacks below use postValue because they may run on other threads.
            value = ViewModelResult.progress()

            // Subscribes to paged list emissions completed by feed data source
            val disposable = object : DataSource.Factory<Int, NewsfeedItem>() {
                override fun create(): DataSource<Int, NewsfeedItem> {
                    return object : PageKeyedDataSource<Int, NewsfeedItem>() {
                        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsfeedItem>) {
                            // No scheduler is set, so fetchPage runs synchronously on whichever
                            // thread Paging calls loadInitial on.
                            val disposable = Single.fromCallable {
                                fetchPage(START_PAGE)
                            }.subscribe(
                                {
                                    if (it != null && it.isNotEmpty()) {
                                        // There is no key before the first page. The next key is
                                        // page 2 only if page 1 was full: 10 items gives key 2,
                                        // but 7 items gives null, which stops further loads.
                                        callback.onResult(it, null, if (it.size < DEFAULT_ITEMS_PER_PAGE) null else START_PAGE + 1)
                                    } else {
                                        // A null or empty first page never reaches the callback,
                                        // so the observer gets the empty state instead of a list.
                                        postValue(ViewModelResult.empty())
                                    }
                                },
                                { e ->
                                    postValue(ViewModelResult.error(e))
                                    e.printStackTrace()
                                }
                            )
                            addToCompositeDisposable(disposable)
                        }

                        /**
                         * The initial previous key is always null, so there is never an earlier
                         * page to load.
                         */
                        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsfeedItem>) {
                            // do nothing
                        }

                        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsfeedItem>) {
                            val disposable = Single.fromCallable {
                                fetchPage(params.key)
                            }.subscribe(
                                {
                                    // params.key is the page number just fetched; a full page of
                                    // 10 on page 3 passes 4, while a shorter page passes null and
                                    // ends paging.
                                    callback.onResult(it, if (it.size < DEFAULT_ITEMS_PER_PAGE) null else params.key + 1)
                                },
                                { e ->
                                    postValue(ViewModelResult.error(e))
                                    e.printStackTrace()
                                }
                            )
                            addToCompositeDisposable(disposable)
                        }

                        /**
                         * A blocking API call that returns one page of DEFAULT_ITEMS_PER_PAGE
                         * items; the when covers every PostType, so each one maps to its own
                         * endpoint.
                         */
                        private fun fetchPage(startPage: Int): List<NewsfeedItem> {
                            return when (postType) {
                                PostType.MY_POSTS -> {
                                    mApi.getMyNewsfeedItems(gadgetId, startPage, DEFAULT_ITEMS_PER_PAGE)
                                }
                                PostType.FOLLOW_POSTS -> {
                                    mApi.getNewsfeedFollowerItems(gadgetId, startPage, DEFAULT_ITEMS_PER_PAGE)
                                }
                                PostType.ALL_POSTS -> {
                                    mApi.getNewsfeedItems(gadgetId, startPage, DEFAULT_ITEMS_PER_PAGE)
                                }
                            }
                        }
                    }
                }
            }.let {
                RxPagedListBuilder(it, DEFAULT_ITEMS_PER_PAGE).buildObservable()
            }.subscribe {
                // Empty lists are skipped, so the progress, empty or error state posted by the
                // data source stays in place.
                if (it.isNotEmpty()) {
                    postValue(ViewModelResult.success(it))
                }
            }
            addToCompositeDisposable(disposable)
        }
    }

    /**
     * The server response is discarded and the local item is not changed here; errors are only
     * printed.
     */
    fun toggleLike(gadgetId: Long, item: NewsfeedItem) {
        Single.fromCallable {
            JsonObject().also {
                it.addProperty("post_id", item.id)
            }.let {
                mApi.toggleNewsfeedPostLike(gadgetId, it)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { e -> e.printStackTrace() })
            .apply { addToCompositeDisposable(this) }
    }
}
