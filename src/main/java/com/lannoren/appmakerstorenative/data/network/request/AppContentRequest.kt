/*
 * Refreshes app status and content from the network and stores both in the default Realm.
 * Credentials and publish data are optional extras: a RetrofitError while fetching either is
 * printed and skipped. The status is saved before content is requested, and the content is then
 * saved and returned.
 */
package com.lannoren.appmakerstorenative.data.network.request

import android.app.Activity
import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.managers.RealmContentManager
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter
import io.realm.Realm
import retrofit.RetrofitError

class AppContentRequest(private val context: Activity) : BaseRetrofitRequest<RealmAppContent>() {

    override fun loadDataFromNetwork(): RealmAppContent? {
        // This call is not caught, so a failure here ends the request before anything is stored.
        val realmAppStatus = service!!.appStatusRequest

        try {
            AppCredentials.update(service!!.getAppCredentials())
        } catch (e: RetrofitError) {
            e.printStackTrace()
        }

        try {
            realmAppStatus.appPublishData = service!!.appPublishData
        } catch (e: RetrofitError) {
            e.printStackTrace()
        }

        // use closes the Realm instance both after the return and when getAppContent throws.
        Realm.getDefaultInstance().use { realm ->
            RealmContentManager.updateAppStatus(realm, realmAppStatus)

            // The device id is only sent for unauthorized users
            val androidId: String? = if (UserToken.isAuthorized()) null
            else AndroidIdDeviceParameter.generateAndroidId(context)
            val realmAppContent = service!!.getAppContent(androidId, "[]")

            RealmContentManager.updateAppContent(realm, realmAppContent)
            return realmAppContent
        }
    }
}
