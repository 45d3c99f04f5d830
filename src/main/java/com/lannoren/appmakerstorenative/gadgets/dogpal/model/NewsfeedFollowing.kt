/*
 * Models one follow relation between two users, read from JSON by Gson. Its companion DiffUtil
 * callback compares rows first by id, then by all fields.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import android.support.v7.util.DiffUtil

import com.google.gson.annotations.SerializedName

data class NewsfeedFollowing(
        var id : Long? = null,
        @SerializedName("dog_pal_followed_by_id")
        var followedById : Long = 0,
        @SerializedName("dog_pal_follower_id")
        var followerId : Long = 0
)
{
    companion object
    {
        val diffUtilItemCallback : DiffUtil.ItemCallback<NewsfeedFollowing> = object : DiffUtil.ItemCallback<NewsfeedFollowing>()
        {
            override fun areItemsTheSame(oldItem: NewsfeedFollowing?, newItem: NewsfeedFollowing?): Boolean
            {
                // Because id is nullable, two relations that both lack an id count as the same
                // item.
                return oldItem?.id == newItem?.id
            }

            override fun areContentsTheSame(oldItem: NewsfeedFollowing?, newItem: NewsfeedFollowing?): Boolean
            {
                return oldItem == newItem
            }

        }
    }
}
