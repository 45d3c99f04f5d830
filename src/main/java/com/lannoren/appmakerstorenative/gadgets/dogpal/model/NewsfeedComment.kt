/*
 * Models one newsfeed comment. Gson fills it from snake_case JSON keys, Parcelize lets it be
 * passed as a Parcelable, and the companion callback drives DiffUtil list updates.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import android.os.Parcelable
import android.support.v7.util.DiffUtil

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsfeedComment(
        var id : Long = 0,
        @SerializedName("user_name")
        var userName : String? = null,
        @SerializedName("dog_pal_users_id")
        var userId : Long? = 0,
        @SerializedName("created_at_unix")
        var createdAt : Long = 0,
        var description : String? = null
) : Parcelable
{
    companion object
    {
        val diffUtilItemCallback : DiffUtil.ItemCallback<NewsfeedComment> = object : DiffUtil.ItemCallback<NewsfeedComment>()
        {
            override fun areItemsTheSame(oldItem: NewsfeedComment?, newItem: NewsfeedComment?): Boolean
            {
                // Identity is the id alone, so every comment left at the default id 0 matches
                // every other.
                return oldItem?.id == newItem?.id
            }

            override fun areContentsTheSame(oldItem: NewsfeedComment?, newItem: NewsfeedComment?): Boolean
            {
                // Data-class equality compares all five constructor fields, so any changed field
                // triggers a rebind.
                return oldItem == newItem
            }

        }
    }
}
