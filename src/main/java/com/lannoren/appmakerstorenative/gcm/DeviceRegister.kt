/*
 * Registers the device's push token with the app's backend and caches it in shared preferences,
 * together with the version code that was current when it was saved. registerInBackground starts
 * RegistrationIntentService, which fetches the token and calls registerWithServer. Only when that
 * succeeds does it call storeRegistrationId. getRegistrationId later reads the cache back, and
 * treats it as missing once the version code has changed.
 */
package com.lannoren.appmakerstorenative.gcm

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcRequest
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcResponse
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter

import java.util.HashMap
import java.util.UUID

object DeviceRegister {
    private const val TAG = "DeviceRegister"

    const val STATUS_EXTRA = "Status"
    const val UNREGISTERED_STATUS = 3
    const val REGISTRATION_TIMEOUT = 3000

    private const val PROPERTY_APP_VERSION = "appVersion"
    private const val SERVICE_URL = "http://apps.example"
    private const val REGISTER_PATH = "http://apps.example/pm_api/gcm_registration"
    private const val UNREGISTER_PATH = "http://apps.example/pm_api/gcm_registration"
    private const val PROPERTY_REG_ID = "registration_id"


    /**
     * Returns true when the JSON-RPC call completes without throwing; the response itself is not
     * inspected. Any exception is logged and turned into false.
     */
    internal fun registerWithServer(context: Context, deviceRegistrationID: String): Boolean {
        return try {
            makeRequest(context, deviceRegistrationID)
            Log.d(TAG, "registerWithServer null resp: ")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "Registration error " + e.message)
            false
        }

    }

    /**
     * Returns an empty string both when nothing is stored and when the stored version code differs
     * from the installed one. For example, a token saved under version 12 counts as absent once
     * version 13 is installed.
     */
    fun getRegistrationId(context: Context): String {
        val prefs = Prefs.get(context)
        val registrationId = prefs.getString(PROPERTY_REG_ID, "")
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.")
            return ""
        }
        val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE)
        val currentVersion = getAppVersion(context)
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * Looks up the app's own package and returns its versionCode; a NameNotFoundException is
     * rethrown as a RuntimeException rather than turned into a fallback value.
     */
    private fun getAppVersion(context: Context): Int {
        try {
            val packageInfo = context.packageManager
                .getPackageInfo(context.packageName, 0)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Could not get package name: $e")
        }

    }

    fun registerInBackground(context: Context) {
        context.startService(Intent(context, RegistrationIntentService::class.java))
    }

    fun storeRegistrationId(context: Context, regId: String) {
        val appVersion = getAppVersion(context)
        Log.i(TAG, "Saving regId on app version $appVersion")
        val prefs = Prefs.get(context)
        val editor = prefs.edit()
        editor.putString(PROPERTY_REG_ID, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        editor.apply()
    }

    /**
     * Builds the "register" request. Its params carry the token and the view uid, plus a udid only
     * when an Android id can be generated. The request id is the hash code of a random UUID.
     */
    @Throws(Exception::class)
    private fun makeRequest(context: Context, deviceRegistrationID: String): JsonRpcResponse {
        val params = HashMap<String, String>()
        params["registration_id"] = deviceRegistrationID
        params["viewuid"] = "YOUR_VIEW_UID"

        AndroidIdDeviceParameter.generateAndroidId(context)?.apply {
            params["udid"] = this
        }

        val api = AMSApplication[context].apiComponent.api
        return api.registerForPushes(JsonRpcRequest("register").apply {
            setId(UUID.randomUUID().hashCode())
            setParams(params)
        })
    }
}
