/*
 * Wraps the YouTube Data API for two lookups that feed each other: a channel name is resolved to a
 * channel id by search, and that id is resolved to the channel's uploads playlist id. Each request
 * carries the helper's API key. A failed lookup ends in an exception rather than a null result.
 * newHelper builds a client with the default HTTP transport and no request initializer, and takes
 * the key from a string resource.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.content.Context

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.google.api.client.extensions.android.json.AndroidJsonFactory
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.services.youtube.YouTube

import java.io.IOException

class YouTubeHelper(val youTube: YouTube, val apiKey: String) {

    @Throws(IOException::class)
    fun getChannelIdByName(channelName: String): String {
        // Get the channelId that matches the selected channelName
        val searchListByChannelNameRequest = youTube.search().list("id,snippet").apply {
            q = channelName
            maxResults = 1L
            key = apiKey
        }
        val searchResponse = searchListByChannelNameRequest.execute()
        // Declared var because the fallback search may replace this list.
        var items = searchResponse.items
        if (ListUtils.isEmpty(items)) {
            // If we haven't found by channelName search by channelId
            try {
                // Any error in this second request is only printed. The code then reaches the
                // empty check below, so the caller gets the RuntimeException instead of the
                // original error.
                val searchListByChannelIdRequest = youTube.search().list("id,snippet").apply {
                    channelId = channelName
                    maxResults = 1L
                    key = apiKey
                }
                val searchListByChannelId = searchListByChannelIdRequest.execute()
                items = searchListByChannelId.items
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (ListUtils.isEmpty(items)) {
            throw RuntimeException("Couldn't found channelId for channelName=" + channelName)
        }
        // Only the first result is read, since every search asks for at most one item.
        return items[0].snippet.channelId
    }

    @Throws(IOException::class)
    fun getUploadsPlaylistId(channelId: String): String {
        // channelId example: UC_x5XG1OV2P6uZZ5FSM9Ttw

        // Retrieve the channel's content details, which hold the uploads playlist.
        val channelsListRequest = youTube.channels().list("contentDetails").apply {
            id = channelId
            maxResults = 1L
            key = apiKey
        }
        val channelsListResponse = channelsListRequest.execute()
        // A null or empty item list, for example for an unknown id, ends in a RuntimeException.
        // Otherwise the first channel's uploads playlist id is returned.
        val channels = channelsListResponse.items?.takeIf { it.isNotEmpty() }
                ?: throw RuntimeException("Couldn't found uploadsPlaylistId for channelId=" + channelId)
        return channels[0].contentDetails.relatedPlaylists.uploads
    }

    companion object {

        const val MAX_VIDEOS_PER_REQUEST = 50L

        fun newHelper(context: Context): YouTubeHelper {
            val youTube = newYoutube()
            // The key is read from the app's string resources, not supplied by the caller.
            val apiKey = context.getString(R.string.google_maps_key)
            return YouTubeHelper(youTube, apiKey)
        }

        private fun newYoutube() = YouTube.Builder(NetHttpTransport(), AndroidJsonFactory(), null).build()
    }

}
