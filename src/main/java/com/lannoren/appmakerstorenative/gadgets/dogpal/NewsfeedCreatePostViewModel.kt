/*
 * Runs the create, update and remove calls for newsfeed posts off the main thread and reports each
 * call's outcome through one LiveData stream. Every call first posts a progress state, then posts
 * either success or an error carrying the thrown exception. Create, edit and remove all share that
 * stream, so an observer cannot tell which operation a result belongs to. Each subscription is
 * handed to the base class through addToCompositeDisposable.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsfeedCreatePostViewModel(app: Application) : BaseAndroidViewModel(app) {

    private val api: LannorenApi = AMSApplication.get(app).apiComponent.api

    /**
     * Shared by createPost and removePost; success always carries true, because whatever the API
     * call returns is discarded.
     */
    private val mutableCreatePostLiveData = MutableLiveData<ViewModelResult<Boolean>>()
    val createPostLiveData: LiveData<ViewModelResult<Boolean>>
        get() = mutableCreatePostLiveData

    /**
     * Creates or edits post
     */
    fun createPost(gadgetId: Long, body: JsonObject, edit: Boolean = false) {
        mutableCreatePostLiveData.postValue(ViewModelResult.progress())
        // fromCallable delays the blocking API call until subscription, so it runs on the io
        // scheduler; edit = true sends the same gadgetId and body to the update endpoint instead
        // of the create endpoint.
        val disposable = Single.fromCallable { if (edit) api.updateNewsfeedPost(gadgetId, body) else api.createNewsfeedPost(gadgetId, body) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mutableCreatePostLiveData.postValue(ViewModelResult.success(true)) }, {
                // Any exception thrown by the API call ends up here; its stack trace is printed
                // and the throwable is posted to observers.
                it.printStackTrace()
                mutableCreatePostLiveData.postValue(ViewModelResult.error(it))
            })
        addToCompositeDisposable(disposable)
    }

    /**
     * Removes post with passed id
     */
    fun removePost(gadgetId: Long, postId: Long) {
        mutableCreatePostLiveData.postValue(ViewModelResult.progress())
        // Follows the same pattern as createPost, so a removal is reported to observers the same
        // way as a successful create.
        val disposable = Single.fromCallable { api.removeNewsfeedPost(gadgetId, postId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mutableCreatePostLiveData.postValue(ViewModelResult.success(true)) }, {
                it.printStackTrace()
                mutableCreatePostLiveData.postValue(ViewModelResult.error(it))
            })
        addToCompositeDisposable(disposable)
    }

}
