/*
 * Uploads a picked video to YouTube and lists the signed-in account's own videos, reporting each
 * outcome to observers through LiveData. startUpload and listFiles first publish a progress result
 * on the calling thread, then run the blocking API call on the io scheduler and deliver success or
 * error back on the main thread. During an upload, a resumable-upload progress listener posts byte
 * counts from the worker thread. Both calls share one lazily built YouTube client and send apiKey
 * as the request key.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.youtube

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.net.Uri
import android.util.Log

import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.InputStreamContent
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.SearchListResponse
import com.google.api.services.youtube.model.Video
import com.google.api.services.youtube.model.VideoSnippet
import com.google.api.services.youtube.model.VideoStatus

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.IOException
import java.util.Date

class YoutubeUploadViewModel(private val app: Application) : BaseAndroidViewModel(app) {

    companion object {
        const val LOG_TAG = "YoutubeUploadViewModel"
    }

    /**
     * Read from a string resource and attached with setKey to every upload and search request.
     */
    val apiKey: String = app.getString(R.string.google_maps_key)

    private val mUploadLiveData: MutableLiveData<ViewModelResult<Video>> = MutableLiveData()
    private val mUploadProgressLiveData: MutableLiveData<Long> = MutableLiveData()
    private val mSearchResponseLiveData: MutableLiveData<ViewModelResult<SearchListResponse>> = MutableLiveData()

    /**
     * Account credential taken from the application's YouTube component.
     */
    val mCredential: GoogleAccountCredential = AMSApplication.get(app).getYouTubeComponent().getYoutubeCredentials()

    fun getUploadProgressLiveData(): LiveData<Long> = mUploadProgressLiveData
    fun getUploadLiveData(): LiveData<ViewModelResult<Video>> = mUploadLiveData
    fun getSearchResponseLiveData(): LiveData<ViewModelResult<SearchListResponse>> = mSearchResponseLiveData

    /**
     * Built on first use, which happens on an io thread inside uploadToYoutube or
     * listYoutubeVideo. Kotlin's default lazy is synchronized, so an upload and a listing that
     * start together still build only one client.
     */
    private val mYoutube: YouTube by lazy { createYouTube(this) }

    fun startUpload(data: Uri) {
        // setValue, so startUpload must be called on the main thread. Observers see progress
        // before the background work begins.
        mUploadLiveData.value = ViewModelResult.progress()
        addToCompositeDisposable(Single.fromCallable {
            uploadToYoutube(data)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ video ->
                    mUploadLiveData.value = ViewModelResult.success(video)
                }, { e ->
                    mUploadLiveData.value = ViewModelResult.error(e)
                }))
    }

    /**
     * Same flow as startUpload, but the result goes to the search LiveData.
     */
    fun listFiles() {
        mSearchResponseLiveData.value = ViewModelResult.progress()
        addToCompositeDisposable(Single.fromCallable {
            listYoutubeVideo()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    mSearchResponseLiveData.value = ViewModelResult.success(response)
                }, { e ->
                    mSearchResponseLiveData.value = ViewModelResult.error(e)
                }))
    }

    private fun getMediaContent(videoUri: Uri): AbstractInputStreamContent {
        val inputStream = app.contentResolver.openInputStream(videoUri)
        return InputStreamContent("video/*", BufferedInputStream(inputStream))
    }

    @Throws(IOException::class)
    private fun uploadToYoutube(data: Uri): Video {
        val video = Video()

        val status = VideoStatus()
        // Unlisted, so the video can be opened by its link but does not show in public listings.
        status.setPrivacyStatus("unlisted")
        video.setStatus(status)

        val snippet = VideoSnippet()
        snippet.setTitle("Video for post (" + Date().toString() + ")")
        video.setSnippet(snippet)


        Log.d(LOG_TAG, "Loading uri: $data")
        val mediaContent = getMediaContent(data)

        // The part list names which fields of the inserted video come back in the returned Video.
        val insert = mYoutube.videos().insert("snippet,status,contentDetails", video, mediaContent).setKey(apiKey)
        val mediaHttpUploader = insert.mediaHttpUploader
        // Turning direct upload off makes the upload resumable and chunked, so the progress
        // listener fires once per chunk rather than only at the end.
        mediaHttpUploader.setDirectUploadEnabled(false)
        mediaHttpUploader.setProgressListener { uploader ->
            Log.d("YoutubeUploader", "progressChanged: " + uploader.uploadState + ", progress: " + uploader.numBytesUploaded + "Bytes")
            // The listener runs on the upload thread, hence postValue. The final MEDIA_COMPLETE
            // state is not posted, so completion shows only through the upload LiveData.
            if (uploader.uploadState != MediaHttpUploader.UploadState.MEDIA_COMPLETE) {
                mUploadProgressLiveData.postValue(uploader.numBytesUploaded)
            }
        }


        // The stream is closed also when the upload fails before its content is written.
        return mediaContent.inputStream.use { insert.execute() }
    }

    /**
     * Returns a single page of at most 50 of the account's own videos. No page token is sent, so
     * any further results are not fetched.
     */
    @Throws(IOException::class)
    private fun listYoutubeVideo(): SearchListResponse =
            mYoutube.search().list("snippet")
                    .setKey(apiKey)
                    .setMaxResults(50L)
                    .setType("video")
                    .setForMine(true)
                    .execute()


}
