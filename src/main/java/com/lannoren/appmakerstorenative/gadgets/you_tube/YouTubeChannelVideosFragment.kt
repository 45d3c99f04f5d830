/*
 * Shows one YouTube channel's uploads in a GridView, read from Realm newest first, and pages more
 * from the YouTube Data API as the user scrolls. The channel name comes from the arguments set by
 * newInstance. onViewCreated sends the first page request, and onActivityCreated then wires the
 * async Realm query to the adapter and the endless-scroll listener. Each request resolves the
 * uploads playlist, fetches one page, keeps its next-page token and writes the videos to Realm.
 * The Realm change listener then refreshes the grid and hides the loading footer.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.OneParamBundle
import com.lannoren.appmakerstorenative.utils.Toaster
import com.google.api.services.youtube.model.PlaylistItemListResponse

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

class YouTubeChannelVideosFragment : BaseAppFragment() {

    private var gridView: GridView? = null
    private var mFooter: View? = null
    private var mResults: RealmResults<YouTubeChannelVideo>? = null
    private var mVideoAdapter: YouTubeChannelVideoAdapter? = null
    private var mChannelName: String? = null
    /**
     * Starts null, so the first request asks for the first page. After each response it holds that
     * response's token, and it becomes null once the last page has been fetched.
     */
    private var mNextPageToken: String? = null
    private var scrollListener: EndlessScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // arguments!! throws when the fragment was built without newInstance, and that error
            // is rethrown below. A missing key only leaves the name null, and then updateVideos
            // sends nothing.
            mChannelName = arguments!!.getString(PARAM_CHANNEL_NAME)
        } catch (e: NullPointerException) {
            throw IllegalStateException("Bundle with params should be passed to fragment, using newInstance", e)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_youtube_channel_videos, container, false)
        gridView = view.findViewById(R.id.grid) as GridView
        mFooter = view.findViewById(R.id.footer)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The progress is stopped by the Realm listener once rows exist, or by a failed request,
        // no network, or an empty page.
        startProgress()
        setupVideoAdapter(gridView!!)
        setupOnScrollListener(gridView!!)
    }

    private fun setupVideoAdapter(gridView: GridView) {
        // findAllAsync returns empty results that fill in the background. The listener fires when
        // the first load finishes and again after each write to matching rows, such as
        // savePlaylistVideosForChannelName storing a new page.
        mResults = realm.where(YouTubeChannelVideo::class.java)
                .equalTo("channelName", mChannelName)
                .sort("uploaded", Sort.DESCENDING)
                .findAllAsync()
        mResults?.addChangeListener(RealmChangeListener<RealmResults<YouTubeChannelVideo>> { videoRealmResults ->
            if (!ListUtils.isEmpty(videoRealmResults)) {
                stopProgress(false)
            }
            // No new setData is needed, because the adapter holds these live RealmResults as its
            // list and its count and items already reflect the change.
            mVideoAdapter?.notifyDataSetChanged()
            mFooter?.visibility = View.GONE
        })
        mVideoAdapter = YouTubeChannelVideoAdapter(activity!!)
        gridView.adapter = mVideoAdapter
        // Grid positions map directly to adapter positions, because there are no header views.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> runYoutube(position) }
        mVideoAdapter?.setData(mResults)
    }

    private fun runYoutube(position: Int) {
        try {
            // Any exception from building or starting the intent, such as no installed app
            // handling it, ends in an error toast instead of a crash.
            startActivity(IntentUtils.youtubeIntent(mVideoAdapter!!.getItem(position).videoKey))
        } catch (e: Exception) {
            Toaster.showError(activity, R.string.error_activity_not_found)
        }

    }

    private fun setupOnScrollListener(listView: GridView) {
        // The callback gets the last visible item index. Only an index above 0 shows the footer
        // and requests the next page, so a callback at index 0 does nothing.
        scrollListener = object : EndlessScrollListener(listView, listView, { lastVisibleItem ->
            if (lastVisibleItem > 0) {
                if (mFooter != null) {
                    mFooter?.visibility = View.VISIBLE
                }
                updateVideos()
            }
        }) {}

        listView.setOnScrollListener(scrollListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateVideos()
    }

    private fun updateVideos() {
        // The channel name and page token are copied to locals, so the background request uses the
        // values from submit time even if the fields change later.
        val channelName = mChannelName
        if (channelName != null) {
            val nextPageToken = mNextPageToken
            val youTubeHelper = YouTubeHelper.newHelper(activity!!)
            spiceManager.execute(object : BaseRetrofitRequest<PlaylistItemListResponse>() {

                override fun loadDataFromNetwork(): PlaylistItemListResponse? {
                    // A separate Realm instance is opened for the request thread, because Realm
                    // instances are confined to their thread. use closes it on return or on an
                    // exception.
                    Realm.getDefaultInstance().use { realm ->
                        val manager = YouTubeContentManager(realm)
                        // Channel id and uploads playlist id are cached in Realm after the first lookup
                        var uploadsPlaylistId: String? = manager.getUploadsPlaylistIdByChannelName(channelName)
                        // The network is only queried for whichever link in the chain is not yet
                        // cached. If the channel id is cached but the playlist id is not, only
                        // getUploadsPlaylistId is called.
                        if (uploadsPlaylistId == null) {
                            var channelId: String? = manager.getChannelIdByChannelName(channelName)
                            if (channelId == null) {
                                channelId = youTubeHelper.getChannelIdByName(channelName)
                                manager.saveChannelIdForChannelName(channelName, channelId)
                            }

                            uploadsPlaylistId = youTubeHelper.getUploadsPlaylistId(channelId)
                            manager.saveUploadsPlaylistIdForChannelName(channelName, uploadsPlaylistId)
                        }

                        val uploadsPlaylistItems: PlaylistItemListResponse? = youTubeHelper.youTube
                                .playlistItems()
                                .list("id,contentDetails,snippet")
                                .setPlaylistId(uploadsPlaylistId)
                                .setMaxResults(YouTubeHelper.MAX_VIDEOS_PER_REQUEST)
                                .setKey(youTubeHelper.apiKey)
                                .setPageToken(nextPageToken)
                                .execute()

                        // Written from the request thread. The next scroll-triggered request reads
                        // it when it is submitted.
                        mNextPageToken = uploadsPlaylistItems!!.nextPageToken
                        manager.savePlaylistVideosForChannelName(channelName, uploadsPlaylistItems)

                        return uploadsPlaylistItems
                    }
                }
            }, object : BaseErrorRequestListener<PlaylistItemListResponse>(activity) {
                // The base listener handles the error report first. Stopping the progress here
                // keeps the spinner from staying up after a failure.
                override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                    super.onRequestFailure(statusCode, errorResponse)
                    stopProgress(false)
                }

                override fun onNoNetwork() {
                    super.onNoNetwork()
                    stopProgress(false)
                }

                override fun onRequestSuccess(playlistItemListResponse: PlaylistItemListResponse?) {
                    // A full page of MAX_VIDEOS_PER_REQUEST items may have more after it, so
                    // scrolling stays armed. A shorter page is treated as the end of the playlist.
                    if (playlistItemListResponse!!.items.size >= YouTubeHelper.MAX_VIDEOS_PER_REQUEST) {
                        scrollListener?.notifyMorePages()
                    } else {
                        scrollListener?.noMorePages()
                    }
                    // an empty page saves no rows, so the Realm listener would not stop the progress
                    if (playlistItemListResponse.items.isEmpty()) stopProgress(ListUtils.isEmpty(mResults))
                }
            })
        }
    }

    override fun onDestroyView() {
        // Removing the listeners stops the async query from calling notifyDataSetChanged or
        // touching the footer after the view is gone.
        mResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    /**
     * BaseAdapter for the GridView over the Realm results, using view holders kept in each view's
     * tag.
     */
    private inner class YouTubeChannelVideoAdapter constructor(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater
        private var mData: List<YouTubeChannelVideo>? = null

        init {
            mInflater = LayoutInflater.from(context)
        }

        fun setData(data: List<YouTubeChannelVideo>?) {
            mData = data
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            // Returns 0 until setData supplies a list, so the grid can be attached before the
            // query is set.
            return if (mData != null) mData!!.size else 0
        }

        override fun getItem(position: Int): YouTubeChannelVideo {
            // Assumes setData has run. With null data this throws.
            return mData!![position]
        }

        override fun getItemId(position: Int): Long {
            // Rows have no stable ids, so the position stands in as the id.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            val view: View
            val holder: ViewHolder

            // Recycled views already carry their ViewHolder in the tag, so only freshly inflated
            // views look up their children.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.youtube_grid_item, viewGroup, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val youTubeVideo = getItem(position)

            val name = youTubeVideo.videoTitle
            val videoKey = youTubeVideo.videoKey
            val imageUrl = YouTubeUtils.makeHqThumbnailUrl(videoKey)

            holder.textView.text = name
            Glider.showWithPlaceholder(activity, imageUrl, holder.imageView, R.drawable.youtube)

            return view
        }
    }

    /**
     * Caches the icon and text1 views of youtube_grid_item, the same layout and ids that
     * VideoAdapter binds.
     */
    class ViewHolder(view: View) {
        val imageView: ImageView
        val textView: TextView

        init {
            imageView = view.findViewById(android.R.id.icon) as ImageView
            textView = view.findViewById(android.R.id.text1) as TextView
        }
    }

    companion object {
        private const val PARAM_CHANNEL_NAME = "channel_name"

        /**
         * The only supported way to create this fragment, because onCreate requires the channel
         * name argument.
         */
        fun newInstance(channelName: String): YouTubeChannelVideosFragment {
            val args = OneParamBundle.newInstance(PARAM_CHANNEL_NAME, channelName)
            val fragment = YouTubeChannelVideosFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
