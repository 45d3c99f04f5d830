/*
 * Runs as the whole screen of a ThemedActivity that was started for a result, and reads an
 * optional existing post from its arguments. The post's data sits in three places: the form views,
 * mImageBase64 from the image picker, and mVideoId from an upload or from the account's video
 * list. savePost joins these into one JSON body for NewsfeedCreatePostViewModel. Three LiveData
 * observers drive progress and errors, and a successful post call sets RESULT_OK and finishes the
 * activity. YouTube actions first make sure a Google account is chosen, then resume the pending
 * action when the picker returns.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.accounts.AccountManager
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.lannoren.appmakerstorenative.gadgets.dogpal.youtube.YoutubeUploadViewModel
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Glider

import java.io.File

/**
 * Writes a new post, or edits or deletes one of the user's own: a description, whether comments are
 * allowed, and a picture from the device or a video of the user's YouTube account (uploaded from the
 * device or chosen among the account's videos). A saved or deleted post gives RESULT_OK back.
 */
class NewsfeedCreatePostFragment : BaseRealmGadgetFragment() {

    companion object {
        const val ARG_NEWSFEED_ITEM = "arg_newsfeed_item"
        /**
         * Request code that the calling fragment sees in its onActivityResult, unlike the private
         * codes below, which are this fragment's own.
         */
        const val REQUEST_CODE = 1
        /**
         * REQUEST_VIDEO and REQUEST_ACCOUNT must not collide with ChooseImageHelper's codes,
         * because onActivityResult hands every other code to the helper.
         */
        private const val REQUEST_VIDEO = 41
        private const val REQUEST_ACCOUNT = 42
        /**
         * One of these two is stored in mAccountAction while the account picker is open.
         */
        private const val ACTION_UPLOAD = 1
        private const val ACTION_MY_VIDEOS = 2

        fun start(fragment: Fragment, gadgetId: Long, item: NewsfeedItem? = null) {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            // A null item is stored as null, which makes the screen a new post when onCreate reads
            // it back.
            args.putParcelable(ARG_NEWSFEED_ITEM, item)
            fragment.startActivityForResult(ThemedActivity.getStartIntent(fragment.requireContext(),
                    NewsfeedCreatePostFragment::class.java.name, args), REQUEST_CODE)
        }
    }

    /**
     * Null means a new post: the remove button is hidden and savePost sends no post_id.
     */
    private var mItem: NewsfeedItem? = null
    /**
     * Stays null until an image is picked, so an edit without a new picture sends no image_base64.
     */
    private var mImageBase64: String? = null
    /**
     * Starts from the post's existing video, so an unchanged edit sends it back. Picking an image
     * clears it.
     */
    private var mVideoId: String? = null
    /**
     * Action to resume once an account has been chosen; 0 until one is requested.
     */
    private var mAccountAction = 0
    private lateinit var mChooseImageHelper: ChooseImageHelper
    private lateinit var mPostViewModel: NewsfeedCreatePostViewModel
    private lateinit var mUploadViewModel: YoutubeUploadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mItem = arguments!!.getParcelable(ARG_NEWSFEED_ITEM)
        mVideoId = mItem?.youtubeVideoId
        mChooseImageHelper = ChooseImageHelper(this)
        mPostViewModel = ViewModelProviders.of(this).get(NewsfeedCreatePostViewModel::class.java)
        mUploadViewModel = ViewModelProviders.of(this).get(YoutubeUploadViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_create_post_dogpal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.etDescription).setText(mItem?.description)
        // A new post defaults to comments allowed; an existing post shows its stored flag.
        view.findViewById<CheckBox>(R.id.chbAllowComments).isChecked = mItem?.isAllowedComments ?: true
        mItem?.image?.let { Glider.show(context, it, view.findViewById<ImageView>(R.id.ivPicture)) }
        showVideo(mVideoId)

        view.findViewById<Button>(R.id.btnPicture).setOnClickListener { mChooseImageHelper.selectImage() }
        view.findViewById<Button>(R.id.btnUploadVideo).setOnClickListener { withAccount(ACTION_UPLOAD) }
        view.findViewById<Button>(R.id.btnMyVideos).setOnClickListener { withAccount(ACTION_MY_VIDEOS) }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener { savePost() }
        view.findViewById<Button>(R.id.btnRemove).apply {
            visibility = if (mItem == null) View.GONE else View.VISIBLE
            setOnClickListener { confirmRemove() }
        }

        // A null value or an unlisted status is ignored. Success hands RESULT_OK to the caller and
        // closes the screen.
        mPostViewModel.createPostLiveData.observe(this, Observer {
            when (it?.status) {
                ViewModelStatus.SUCCESS -> {
                    stopProgress(false)
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
                ViewModelStatus.FAIL -> {
                    stopProgress(false)
                    showError(R.string.error_request_error)
                }
                ViewModelStatus.PROGRESS -> startProgress()
                else -> {
                }
            }
        })
        // While uploading, the progress value replaces the video label, and a null value shows as
        // 0.
        mUploadViewModel.getUploadProgressLiveData().observe(this, Observer {
            view.findViewById<TextView>(R.id.tvVideo).text = getString(R.string.newsfeed_video_uploading, it ?: 0L)
        })
        mUploadViewModel.getUploadLiveData().observe(this, Observer {
            when (it?.status) {
                ViewModelStatus.SUCCESS -> {
                    stopProgress(false)
                    // The uploaded video's id becomes the post's video and clears any picked
                    // image; a null id leaves no video.
                    chooseVideo(it.result?.id)
                }
                ViewModelStatus.FAIL -> {
                    stopProgress(false)
                    showError(R.string.error_request_error)
                }
                ViewModelStatus.PROGRESS -> startProgress()
                else -> {
                }
            }
        })
        mUploadViewModel.getSearchResponseLiveData().observe(this, Observer {
            when (it?.status) {
                ViewModelStatus.SUCCESS -> {
                    stopProgress(false)
                    // A null response or item list gives an empty dialog instead of a crash.
                    val videos = it.result?.items.orEmpty()
                    AlertDialog.Builder(requireContext())
                            .setTitle(R.string.newsfeed_my_videos)
                            .setItems(videos.map { video -> video.snippet?.title ?: video.id.videoId }.toTypedArray()) { _, which ->
                                chooseVideo(videos[which].id.videoId)
                            }
                            .show()
                }
                ViewModelStatus.FAIL -> {
                    stopProgress(false)
                    showError(R.string.error_request_error)
                }
                ViewModelStatus.PROGRESS -> startProgress()
                else -> {
                }
            }
        })
    }

    /**
     * The YouTube calls act for a Google account of the device: it is chosen once, then the action runs.
     */
    private fun withAccount(action: Int) {
        // The chosen account is kept on the view model's credential, so later taps skip the picker
        // for as long as the view model lives.
        if (mUploadViewModel.mCredential.selectedAccountName == null) {
            mAccountAction = action
            startActivityForResult(mUploadViewModel.mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT)
        } else if (action == ACTION_UPLOAD) {
            // The system picker returns the chosen video's content Uri to onActivityResult under
            // REQUEST_VIDEO.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO)
        } else {
            mUploadViewModel.listFiles()
        }
    }

    /** A video replaces the picture: a post shows one or the other. */
    private fun chooseVideo(videoId: String?) {
        mVideoId = videoId
        // Clearing the image data and the preview makes savePost send only the video.
        mImageBase64 = null
        view?.findViewById<ImageView>(R.id.ivPicture)?.setImageDrawable(null)
        showVideo(videoId)
    }

    private fun showVideo(videoId: String?) {
        // A null id clears the label, as happens after an image is picked.
        view?.findViewById<TextView>(R.id.tvVideo)?.text = if (videoId == null) null else getString(R.string.newsfeed_video, videoId)
    }

    private fun savePost() {
        val body = JsonObject()
        // The same condition, mItem != null, goes to createPost as its last argument.
        mItem?.let { body.addProperty("post_id", it.id) }
        // view!! holds here because savePost runs only from a button click on the live view.
        body.addProperty("description", view!!.findViewById<EditText>(R.id.etDescription).text.toString())
        body.addProperty("is_allowed_comments", view!!.findViewById<CheckBox>(R.id.chbAllowComments).isChecked)
        // At most one of the two media fields is set, because choosing either one clears the
        // other; with neither, the body carries no media.
        mVideoId?.let { body.addProperty("youtube_video_id", it) }
        mImageBase64?.let { body.addProperty("image_base64", it) }
        mPostViewModel.createPost(gadgetId, body, mItem != null)
    }

    private fun confirmRemove() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.newsfeed_remove_post_question)
                .setPositiveButton(R.string.ok) { _, _ -> mPostViewModel.removePost(gadgetId, mItem!!.id) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the image helper can go on with a pick that was waiting for a permission
        // answer.
        mChooseImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped, including from the account picker; mAccountAction then
        // stays pending until the next tap overwrites it.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The account name is stored on the credential, and then the action that asked for it
            // resumes.
            REQUEST_ACCOUNT -> data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
                mUploadViewModel.mCredential.selectedAccountName = it
                withAccount(mAccountAction)
            }
            // The content Uri starts the upload; its progress and outcome arrive through the
            // observers set up in onViewCreated.
            REQUEST_VIDEO -> data?.data?.let { mUploadViewModel.startUpload(it) }
            else -> mChooseImageHelper.onActivityResult(requestCode, data)?.let { path ->
                mImageBase64 = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                // The file was read whole and Base64-encoded without line breaks just above. The
                // image now replaces any video, mirroring chooseVideo.
                mVideoId = null
                showVideo(null)
                // The preview loads from the local file, not from the encoded string.
                Glider.show(context, File(path), view!!.findViewById<ImageView>(R.id.ivPicture))
            }
        }
    }
}
