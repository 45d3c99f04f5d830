// Stand-in for Play services' LocationServices (com.google.android.gms.location): the fused
// location provider answers from the platform's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocationApi();

    /** Fuses the platform's enabled providers: the newest fix wins, and every provider's updates count. */
    @SuppressLint("MissingPermission")
    private static class PlatformFusedLocationApi implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location newest = null;
            // The newest last-known fix of any enabled provider is returned; the real fused
            // provider keeps its own fused fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            LocationManager manager = manager(client);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                private int mCount;

                @Override
                public void onLocationChanged(Location location) {
                    mCount++;
                    if (mCount >= request.getNumUpdates()) {
                        removeLocationUpdates(client, listener);
                    }
                    listener.onLocationChanged(location);
                }
            };
            mListeners.put(listener, platformListener);
            for (String provider : manager.getProviders(true)) {
                // Every enabled provider is asked at the fastest interval with no minimum
                // distance; the real fused provider picks its sources by the request's priority
                // and interval.
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f,
                        platformListener, Looper.getMainLooper());
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = mListeners.remove(listener);
            if (platformListener != null) {
                manager(client).removeUpdates(platformListener);
            }
        }
    }
}
