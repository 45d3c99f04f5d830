/*
 * Gson-mapped, parcelable model of one post, passed between screens in Bundles. Gson fills the
 * fields whose JSON names differ from the property names through @SerializedName. The diff
 * callback below feeds list updates.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import android.os.Parcelable
import android.support.v7.util.DiffUtil

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A post of the newsfeed with its likes and comments; createdAt is in seconds.
 */
@Parcelize
data class NewsfeedItem(
        var id: Long = 0,
        @SerializedName("created_at_unix")
        var createdAt: Long = 0,
        @SerializedName("user_name")
        var userName: String? = null,
        var avatar: String? = null,
        var description: String? = null,
        var image: String? = null,
        @SerializedName("youtube_video_id")
        var youtubeVideoId: String? = null,
        @SerializedName("is_allowed_comments")
        var isAllowedComments: Boolean = false,
        var likes: MutableList<NewsfeedLike> = mutableListOf(),
        var comments: MutableList<NewsfeedComment> = mutableListOf()
) : Parcelable {

    /**
     * The post as the toggle-like call sends it back, nested under "dog_pal_post".
     */
    data class RealmNewsfeedItemWrapper(
            @SerializedName("dog_pal_post")
            var post: NewsfeedItem? = null
    )

    companion object {
        /**
         * Rows match by id, and their contents compare with the data class equals, which includes
         * the likes and comments lists. For example, a post whose likes changed keeps its id but
         * fails areContentsTheSame, so only that row is rebound.
         */
        val diffUtilItemCallback: DiffUtil.ItemCallback<NewsfeedItem> = object : DiffUtil.ItemCallback<NewsfeedItem>() {
            override fun areItemsTheSame(oldItem: NewsfeedItem?, newItem: NewsfeedItem?): Boolean = oldItem?.id == newItem?.id

            override fun areContentsTheSame(oldItem: NewsfeedItem?, newItem: NewsfeedItem?): Boolean = oldItem == newItem
        }
    }
}
