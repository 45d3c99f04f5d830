/*
 * Builds the high-quality thumbnail image address for a YouTube video id.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube

import java.util.Locale

object YouTubeUtils {

    fun makeHqThumbnailUrl(videoId: String): String {
        return String.format(Locale.US, "http://img.youtube.com/vi/%s/hqdefault.jpg", videoId)
    }

}
