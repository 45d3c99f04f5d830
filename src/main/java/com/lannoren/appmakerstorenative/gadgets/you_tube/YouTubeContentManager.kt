/*
 * Caches YouTube lookups in Realm. For each channel name it keeps a channel id and an uploads
 * playlist id, and it stores the videos of a fetched playlist page. Reads go through one query by
 * name. Each save rebuilds the whole channel record from the new value plus the other cached
 * value, so the two ids can be stored in either order without one erasing the other.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import com.lannoren.appmakerstorenative.data.realm.YouTubeChannel
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo
import com.google.api.services.youtube.model.PlaylistItemListResponse

import io.realm.Realm

class YouTubeContentManager(private val mRealm: Realm) {

    fun getUploadsPlaylistIdByChannelName(channelName: String): String? {
        return getYoutubeChannel(channelName)?.uploadId
    }

    fun getChannelIdByChannelName(channelName: String): String? {
        return getYoutubeChannel(channelName)?.channelId
    }

    private fun getYoutubeChannel(channelName: String): YouTubeChannel? {
        // Returns the first match, or null when nothing is cached for that name; both public
        // getters then return null as well.
        return mRealm.where(YouTubeChannel::class.java).equalTo("name", channelName).findFirst()
    }

    fun saveChannelIdForChannelName(channelName: String, channelId: String) {
        val youTubeChannel = YouTubeChannel().apply {
            name = channelName
            this.channelId = channelId
            uploadId = getUploadsPlaylistIdByChannelName(channelName)
        }
        // Each save builds a fresh object, so the cached uploadId is copied into it to survive
        // copyToRealmOrUpdate for the same name key.
        mRealm.executeTransaction { it.copyToRealmOrUpdate(youTubeChannel) }
    }

    fun saveUploadsPlaylistIdForChannelName(channelName: String, uploadsPlaylistId: String) {
        val youTubeChannel = YouTubeChannel().apply {
            name = channelName
            uploadId = uploadsPlaylistId
            this.channelId = getChannelIdByChannelName(channelName)
        }
        // Likewise the cached channelId is kept on this update.
        mRealm.executeTransaction { it.copyToRealmOrUpdate(youTubeChannel) }
    }

    fun savePlaylistVideosForChannelName(channelName: String, playlistItems: PlaylistItemListResponse) {
        // The list is sized to the page's item count. All videos are written in one transaction,
        // so a page is stored whole or not at all.
        val items = ArrayList<YouTubeChannelVideo>(playlistItems.items.size)
        for (item in playlistItems.items) {
            val youTubeChannelVideo = YouTubeChannelVideo().apply {
                this.channelName = channelName
                videoTitle = item.snippet.title
                videoKey = item.contentDetails.videoId
                // The API's DateTime value is milliseconds since the epoch, so uploaded holds that
                // count.
                uploaded = item.snippet.publishedAt.let { it.value }
            }
            items.add(youTubeChannelVideo)
        }
        mRealm.executeTransaction { it.copyToRealmOrUpdate(items) }
    }

}
