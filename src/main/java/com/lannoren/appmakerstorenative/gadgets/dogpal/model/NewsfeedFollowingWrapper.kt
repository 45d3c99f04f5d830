/*
 * Unwraps the Gson payload whose dog_pal_follower key holds one follow relation.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import com.google.gson.annotations.SerializedName

data class NewsfeedFollowingWrapper(
        @SerializedName("dog_pal_follower")
        var follower : NewsfeedFollowing
)
