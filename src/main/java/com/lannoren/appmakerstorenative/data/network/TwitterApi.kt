/*
 * Retrofit interface for the Twitter user timeline endpoint, which fetches a user's tweets
 * synchronously by screen name.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse

import retrofit.http.GET
import retrofit.http.Query

interface TwitterApi {
    companion object {
        const val BASE_URL = "https://api.twitter.com"
    }

    @GET("/1.1/statuses/user_timeline.json")
    fun getTwitterItemResponseList(@Query("screen_name") userName: String?): TwitterResponse.TwitterResponseList
}
