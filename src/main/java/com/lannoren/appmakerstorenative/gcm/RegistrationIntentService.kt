/*
 * Runs registration on the IntentService worker thread. It reads the current Firebase token, sends
 * it to the server, and caches it only after the server call succeeds, so a failed call leaves the
 * old cache in place.
 */
package com.lannoren.appmakerstorenative.gcm

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

class RegistrationIntentService:IntentService(TAG) {
    override fun onHandleIntent(intent: Intent?) {
        try {
            synchronized(TAG) {
                val instanceID = FirebaseInstanceId.getInstance()
                val token = instanceID.token
                Log.i(TAG, "GCM Registration Token: " + token)
                if (token != null && DeviceRegister.registerWithServer(this, token)) {
                    DeviceRegister.storeRegistrationId(this, token)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "Failed to complete token refresh", e)
        }

    }

    companion object {
        private const val TAG = "RegIntentService"
    }

}
