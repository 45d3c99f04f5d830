/*
 * Sends a new comment for a newsfeed post to the server and reports the request's progress through
 * a single LiveData. addComment first posts progress, then runs the blocking API call on an IO
 * thread. It then posts either success with the created comment or an error. The subscription goes
 * into the base class's composite disposable.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedComment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsfeedCommentsViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val mApi: LannorenApi = AMSApplication[application].apiComponent.api

    private var mLiveData = MutableLiveData<ViewModelResult<NewsfeedComment>>()

    fun getLiveData(): LiveData<ViewModelResult<NewsfeedComment>> = mLiveData

    fun addComment(gadgetId: Long, item: NewsfeedItem, description: String?) {
        // Progress is posted before the request starts, so observers can show an indicator
        // straight away.
        mLiveData.postValue(ViewModelResult.progress())
        addToCompositeDisposable(Single
            .fromCallable { mApi.createNewsfeedPostComment(gadgetId, JsonObject()
                .apply { addProperty("post_id", item.id)
                            // The request body carries the post's id as post_id and the raw text
                            // as description.
                            addProperty("description", description) }) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The comment returned by the API is what the fragment appends to its list and
                // checks for duplicates.
                mLiveData.postValue(ViewModelResult.success(it))
            }, {
                mLiveData.postValue(ViewModelResult.error(it))
            }))
    }
}
