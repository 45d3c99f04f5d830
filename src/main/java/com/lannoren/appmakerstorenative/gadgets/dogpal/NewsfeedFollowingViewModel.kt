/*
 * Supplies the UI with a paged, searchable list of one gadget's members, or only the members being
 * followed, through LiveData, and sends follow toggles to the API. The first read of liveData
 * starts an unfiltered fetch. Search queries pass through a debounced subject that starts a new
 * fetch into the same LiveData. Each fetch posts progress, then builds a page-keyed data source
 * whose pages come from one of four API calls, posting empty, error or success results. All
 * subscriptions join the base class's composite disposable.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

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
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedFollowing
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedFollowingWrapper
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * memberType picks followings or all members for every fetch, and gadgetId goes into every API
 * call.
 */
class NewsfeedFollowingViewModel(private val app: Application, val gadgetId: Long, val memberType: MemberType) 
	: BaseAndroidViewModel(app) {
	private var mSearchSubject: PublishSubject<String> = PublishSubject.create()
	private var mFeedLiveData: MutableLiveData<ViewModelResult<PagedList<NewsfeedMember>>>? = null
	/** The latest fetch; a new one disposes it so an older query's late list never replaces the new one. */
	private var mFetchDisposable: Disposable? = null
	private val mCurrentUserId: Long
	val mApi: LannorenApi = AMSApplication.get(app).apiComponent.api
	/**
	 * Creates the LiveData and starts the first, unfiltered fetch only on first access. Later
	 * reads return the same instance, which search fetches also write to.
	 */
	val liveData: LiveData<ViewModelResult<PagedList<NewsfeedMember>>> get() {
		if (mFeedLiveData == null) {
			mFeedLiveData = MutableLiveData()
			fetchMembers(mFeedLiveData!!)
		}

		return mFeedLiveData!!
	}

	init {
		// Falls back to 0 when no user is stored, so follow requests then carry followedById 0.
		mCurrentUserId = RealmUser.getUser()?.id ?: 0

		// distinctUntilChanged drops a repeated query, and debounce emits only after 300 ms
		// without a newer one, so typing "a" then "ab" quickly yields one fetch for "ab". Results
		// go to the main thread because fetchMembers sets LiveData.value there.
		addToCompositeDisposable(
				mSearchSubject.distinctUntilChanged()
						.debounce(300, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
						{ query ->
							fetchMembers(mFeedLiveData!!, query)
						},
						{throwable -> throwable.printStackTrace()}))
	}

	fun toggleFollow(item: NewsfeedMember) {
		// Runs the API call on the io scheduler. The result is ignored and errors are only
		// printed, so the list is not refreshed here.
		val follow = Single
				.fromCallable {
					mApi.toggleFollow(gadgetId, NewsfeedFollowingWrapper(NewsfeedFollowing(followerId = item.id, followedById = mCurrentUserId)))
				}
				.subscribeOn(Schedulers.io())
				.subscribe({}, { throwable -> throwable.printStackTrace() })

		addToCompositeDisposable(follow)
	}

	fun searchMembers(query: String) {
		mSearchSubject.onNext(query)
	}

	private fun fetchMembers(liveData: MutableLiveData<ViewModelResult<PagedList<NewsfeedMember>>>,
	                         query: String? = null) {
		mFetchDisposable?.dispose()
		// Set synchronously, so this needs the main thread. Page results use postValue because
		// they may arrive on other threads.
		liveData.value = ViewModelResult.progress()

		val dataSource = object : DataSource.Factory<Int, NewsfeedMember>() {
			override fun create(): DataSource<Int, NewsfeedMember> {
				return object : PageKeyedDataSource<Int, NewsfeedMember>() {
					override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsfeedMember>) {
						// No scheduler is given, so getMembers runs on whichever thread the paging
						// library calls loadInitial on.
						val pageKeyed = Single
								.fromCallable {
									return@fromCallable getMembers(START_PAGE)
								}
								.subscribe(
										{ members ->
											if (members != null && !members.isEmpty()) {
												// A non-empty first page goes to paging with no
												// previous key and START_PAGE + 1 as the next key,
												// so page 1 leads to key 2. An empty or null page
												// posts empty instead and never calls the callback.
												callback.onResult(members, null, START_PAGE + 1)
											} else {
												liveData.postValue(ViewModelResult.empty())
											}
										},
										{ throwable ->
											liveData.postValue(ViewModelResult.error(throwable))
											throwable.printStackTrace()
										}
								)

						addToCompositeDisposable(pageKeyed)
					}

					override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsfeedMember>) {
						// ignored, since we only ever append to our initial load
					}

					override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsfeedMember>) {
						val pageKeyed = Single
								.fromCallable {
									return@fromCallable getMembers(params.key)
								}
								.subscribe(
										{ members ->
											callback.onResult(members, params.key + 1)
										},
										{ throwable ->
											liveData.postValue(ViewModelResult.error(throwable))
											throwable.printStackTrace()
										}
								)

						addToCompositeDisposable(pageKeyed)
					}

					private fun getMembers(pageKey: Int): List<NewsfeedMember> {
						// A null or empty query lists and any other query searches, each for
						// followings or all members. Every call asks for DEFAULT_ITEMS_PER_PAGE
						// items of pageKey.
						val isFollowings = memberType == MemberType.FOLLOWINGS

						return if (query == null || query.isEmpty()) {
							if (isFollowings) {
								mApi.getAllFollowings(gadgetId, pageKey, DEFAULT_ITEMS_PER_PAGE)
							} else {
								mApi.getAllMembers(gadgetId, pageKey, DEFAULT_ITEMS_PER_PAGE)
							}
						} else {
							if (isFollowings) {
								mApi.searchFollowings(gadgetId, query, pageKey, DEFAULT_ITEMS_PER_PAGE)
							} else {
								mApi.searchMembers(gadgetId, query, pageKey, DEFAULT_ITEMS_PER_PAGE)
							}
						}
					}
				}
			}
		}

		// Only non-empty lists are posted as success; the empty state comes from loadInitial
		// instead.
		val feed = RxPagedListBuilder(dataSource, DEFAULT_ITEMS_PER_PAGE)
				.buildObservable()
				.subscribe({ members ->
					if (!members.isEmpty()) {
						liveData.postValue(ViewModelResult.success(members))
					}
				})

		// Stored so the next fetch can dispose it, and added to the composite so that clearing the
		// view model disposes it too.
		mFetchDisposable = feed
		addToCompositeDisposable(feed)
	}

	/**
	 * Builds the view model with gadgetId and memberType as well as the Application. Any other
	 * requested class throws.
	 */
	class Factory(val app: Application, val gadgetId: Long, val memberType: MemberType) : ViewModelProvider.Factory {
		@Suppress("UNCHECKED_CAST")
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			if (modelClass.isAssignableFrom(NewsfeedFollowingViewModel::class.java)) {
				return NewsfeedFollowingViewModel(app, gadgetId, memberType) as T
			} else {
				throw IllegalArgumentException("Such class is not supported by factory")
			}
		}

	}

	companion object {
		/**
		 * Pages are 1-based, so the first request asks for page 1.
		 */
		const val START_PAGE = 1
		const val DEFAULT_ITEMS_PER_PAGE = 10
	}
}
