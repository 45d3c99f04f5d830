/*
 * Fetches a screen name's timeline by passing a fixed relative path and the name to the service,
 * returning the tweets as one list.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse

/**
 * The timeline of a screen name, through the backend's Twitter proxy.
 */
class TwitterRequest(val screenName: String) : BaseRetrofitRequest<TwitterResponse.TwitterResponseList>() {

    override fun loadDataFromNetwork(): TwitterResponse.TwitterResponseList? {
        return service?.getTwitterItemResponseList(USER_TIMELINE_PATH, screenName)
    }

    companion object {
        /**
         * The timeline endpoint's relative path, handed to the service as an argument rather than
         * fixed in the call.
         */
        const val USER_TIMELINE_PATH = "statuses/user_timeline.json"
    }
}
