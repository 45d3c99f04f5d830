/*
 * On each token refresh, starts RegistrationIntentService to register again; a failure to start
 * the service is swallowed.
 */
package com.lannoren.appmakerstorenative.gcm

import android.content.Intent

import com.google.firebase.iid.FirebaseInstanceIdService

class MyInstanceIDListenerService:FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        try {
            startService(Intent(this, RegistrationIntentService::class.java))
        } catch (ignore: Exception) {
        }

    }
}
