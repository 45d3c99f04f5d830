/*
 * Handles each request on the IntentService worker thread. It reads the receiver and the location
 * from the intent extras, asks the Geocoder for at most one address, and answers the receiver
 * once. On failure it sends an empty bundle. The extra keys carry the package name as a prefix,
 * and the caller must use these same constants.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log

import java.io.IOException
import java.util.Locale

/**
 * Looks up the address of the location in LOCATION_DATA_EXTRA with the platform Geocoder and
 * answers the RECEIVER: SUCCESS_RESULT with the Address under RESULT_DATA_KEY, or FAILURE_RESULT.
 */
class ReverseGeocodeService : IntentService(TAG) {

    override fun onHandleIntent(intent: Intent?) {
        // Without a receiver there is nothing to answer, so the request is dropped with no result.
        val receiver = intent?.getParcelableExtra<ResultReceiver>(RECEIVER) ?: return
        val location = intent.getParcelableExtra<Location>(LOCATION_DATA_EXTRA)
        var address: Address? = null
        // Geocoder.isPresent is false on devices with no geocoding backend. That case and a
        // missing location both end in FAILURE_RESULT.
        if (location != null && Geocoder.isPresent()) {
            try {
                // Asking for at most one result keeps only the first match, and a null or empty
                // list leaves address null.
                address = Geocoder(this, Locale.getDefault())
                        .getFromLocation(location.latitude, location.longitude, 1)
                        ?.firstOrNull()
            } catch (e: IOException) {
                // An IOException comes from network or service errors. An IllegalArgumentException
                // comes from a latitude or longitude out of range.
                Log.w(TAG, "Geocoder failed", e)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Invalid location $location", e)
            }
        }
        val resultData = Bundle()
        if (address != null) {
            resultData.putParcelable(RESULT_DATA_KEY, address)
            receiver.send(SUCCESS_RESULT, resultData)
        } else {
            // The failure bundle is empty, so receivers must check the result code before reading
            // RESULT_DATA_KEY.
            receiver.send(FAILURE_RESULT, resultData)
        }
    }

    companion object {
        private const val TAG = "ReverseGeocodeService"
        private const val PACKAGE_NAME = "com.lannoren.appmakerstorenative.utils"
        const val RECEIVER = "$PACKAGE_NAME.RECEIVER"
        const val LOCATION_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_DATA_EXTRA"
        const val RESULT_DATA_KEY = "$PACKAGE_NAME.RESULT_DATA_KEY"
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
    }
}
