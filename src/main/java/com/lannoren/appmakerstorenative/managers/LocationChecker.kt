/*
 * Obtains the device location through the fused location API of Google Play services and can
 * reverse-geocode it through ReverseGeocodeService. All results go to a single
 * LocationCheckerCallback. The caller sets the callback and then calls connect. Once the client
 * connects, or the activity result carries REQUEST_CODE, resolveConnection checks permissions and
 * enabled providers, applies the last known location, and then keeps receiving updates, asks for a
 * single fix, or disconnects. Every location passes through applyCurrentLocation, which notifies
 * the callback and starts the address lookup at most once per instance. Failures at each step
 * arrive as onError.
 */
package com.lannoren.appmakerstorenative.managers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.app.ActivityCompat
import com.lannoren.appmakerstorenative.utils.PermissionUtils
import com.lannoren.appmakerstorenative.utils.ReverseGeocodeService
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class LocationChecker(private val mContext: Activity) :
        GoogleApiClient.ConnectionCallbacks,
        LocationListener,
        AnkoLogger {

    /**
     * Holds the last applied location. It is set to null when no last known location exists.
     */
    var currentLocation: Location? = null
        private set
    private var mWithAddress: Boolean = false
    private var mWithUpdates: Boolean = false
    private var mLocationCheckerCallback: LocationCheckerCallback? = null
    /**
     * Set on the first lookup and never cleared, so later locations and reconnects start no
     * further geocoding.
     */
    private var mAddressRequested: Boolean = false
    private var mGoogleApiClient: GoogleApiClient? = null

    private inner class AddressResultReceiver internal constructor(handler: Handler) : ResultReceiver(handler) {

        /**
         * Runs on the thread whose looper the Handler was created with in requestCurrentAddress.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            super.onReceiveResult(resultCode, resultData)

            // SUCCESS_RESULT means an address was found; any other code is reported as an error.
            if (resultCode == ReverseGeocodeService.SUCCESS_RESULT) {
                val address = resultData.getParcelable<Address>(ReverseGeocodeService.RESULT_DATA_KEY)
                mLocationCheckerCallback?.onAddressReceived(address)
            } else {
                mLocationCheckerCallback?.onError()
            }
        }
    }

    /**
     * A null location clears currentLocation without notifying the callback or requesting an
     * address.
     */
    private fun applyCurrentLocation(location: Location?) {
        currentLocation = location
        if (currentLocation != null) {
            info("onLocationChanged: " + location!!)
            mLocationCheckerCallback?.onLocationChanged(location)

            requestCurrentAddress()
        }
    }

    fun setCallback(locationCheckerCallback: LocationCheckerCallback) {
        mLocationCheckerCallback = locationCheckerCallback
    }

    /**
     * The flags are stored before connecting because resolveConnection reads them once the
     * connection callback fires.
     */
    fun connect(withUpdates: Boolean, withAddress: Boolean) {
        mWithAddress = withAddress
        mWithUpdates = withUpdates

        mGoogleApiClient = GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener {
                    mLocationCheckerCallback?.onError()
                }
                .build()
        mGoogleApiClient?.connect()
    }

    /**
     * Re-runs the checks only for REQUEST_CODE; resultCode and data are not read.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == REQUEST_CODE) {
            resolveConnection()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        resolveConnection()
    }

    @SuppressLint("MissingPermission")
    private fun resolveConnection() {

        // Either fine or coarse permission is enough. If neither is granted, both are requested
        // and onError fires right away, without waiting for the user's answer.
        if (!PermissionUtils.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(mContext, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION), 0)
            mLocationCheckerCallback?.onError()
            return
        }

        // If the service is unavailable, the provider check is skipped and the code goes straight
        // to the fused API.
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            val netWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // With both GPS and network providers disabled, no location can be obtained, so the
            // call reports an error and stops.
            if (!isGPSEnabled && !netWorkEnabled) {
                mLocationCheckerCallback?.onError()
                return
            }
        }

        val lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        applyCurrentLocation(lastLocation)

        // With updates, the listener keeps receiving locations. Without updates and with no last
        // location, one fix is requested and the client stays connected until disconnect is
        // called. Otherwise the last location is enough and the client disconnects.
        if (mWithUpdates) {
            requestLocationUpdates()
        } else {
            if (currentLocation == null) {
                requestLocationUpdates(1)
            } else {
                disconnect()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(numUpdates: Int? = null) {
        // Uses 60-second intervals, accepts fixes as often as every 10 seconds, and uses high
        // accuracy. A null numUpdates leaves the number of updates unlimited.
        val locationRequest = LocationRequest.create()
                .setInterval(60000)
                .setFastestInterval(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        if (numUpdates != null) {
            locationRequest.numUpdates = numUpdates
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this)

    }

    private fun requestCurrentAddress() {
        if (mWithAddress && !mAddressRequested) {
            mAddressRequested = true

            val addressResultReceiver = AddressResultReceiver(Handler())
            val intent = Intent(mContext, ReverseGeocodeService::class.java)
            intent.putExtra(ReverseGeocodeService.RECEIVER, addressResultReceiver)
            // Sends the location current at request time; later locations do not reach the
            // service.
            intent.putExtra(ReverseGeocodeService.LOCATION_DATA_EXTRA, currentLocation)
            mContext.startService(intent)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        mLocationCheckerCallback?.onError()
    }

    override fun onLocationChanged(location: Location) {
        applyCurrentLocation(location)
    }

    fun disconnect() {
        // Does nothing unless the client exists and is connected; otherwise it removes this
        // listener's updates and then disconnects the client.
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            mGoogleApiClient!!.disconnect()
        }
    }

    interface LocationCheckerCallback {
        fun onLocationChanged(location: Location)

        fun onAddressReceived(address: Address?)

        fun onError()
    }

    companion object {
        val REQUEST_CODE = 16

        fun getAddressAsString(address: Address?): String? {
            return if (address != null) (0..address.maxAddressLineIndex)
                    .map(address::getAddressLine)
                    .joinToString() else null
        }
    }
}
