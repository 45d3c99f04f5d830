/*
 * Turns a device location into a named place. The first fix is stored and sent as a
 * latitude,longitude string, with the device language, to a reverse geocoding call made through
 * Retrofit against the Maps endpoint. The asynchronous response returns to this same object, which
 * collects the city, first-level area and country from the first result and passes a new
 * RealmForecastItem to the callback. The stored coordinates act as a guard: while they are set,
 * later fixes are ignored, and only failure clears them.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmForecastItem;
import com.lannoren.appmakerstorenative.data.network.GoogleMapApi;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MyLocationListener implements LocationListener, Callback<GoogleMapApiResponse> {

    /**
     * Receives the place built from a successful lookup; ForecastSettingsFragment uses it to save
     * and report the place.
     */
    interface ForecastLocationCallback {
        void onForecastItemReady(RealmForecastItem realmForecastItem);
    }


    /**
     * A value of -1 in either field means no fix has been taken yet.
     */
    private double mLatitude = -1;
    private double mLongitude = -1;

    private ForecastLocationCallback mCallback;

    public MyLocationListener(ForecastLocationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("")) {
            language = ForecastSettingsFragment.EN;
        }
        // Only the first fix starts a lookup; for example, a fix at 48.1, 11.6 sends 48.1,11.6.
        if (mLatitude == -1 || mLongitude == -1) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            new RestAdapter.Builder()
                    .setEndpoint(ForecastSettingsFragment.HTTP_MAPS_GOOGLEAPIS_COM)
                    .build()
                    .create(GoogleMapApi.class)
                    .getNameByCoordinates(mLatitude + "," + mLongitude, language, this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void success(GoogleMapApiResponse googleMapApiResponse, Response response) {
        // Any status other than OK does nothing, and because the coordinates stay set, later fixes
        // are ignored too.
        if (ForecastSettingsFragment.OK.equals(googleMapApiResponse.getStatus())) {
            String city = "";
            String country = "";
            String area = "";
            //there are many results like state,country,etc
            // we take in this case city,state and country
            for (GoogleMapApiResponse.Results.Address address : googleMapApiResponse.getResults().get(0).getAddressList()) {
                // Each component is classed by its first listed type only; a later component of
                // the same type overwrites an earlier one.
                switch (address.getTypes().get(0)) {
                    case ForecastSettingsFragment.LOCALITY:
                        city = address.getLongName();
                        break;
                    case ForecastSettingsFragment.ADMINISTRATIVE_AREA_LEVEL_1:
                        area = address.getLongName();
                        break;
                    case ForecastSettingsFragment.COUNTRY:
                        country = address.getLongName();
                        break;
                }
            }
            // The title joins area and country with a comma, so Bavaria and Germany give Bavaria,
            // Germany. An area that was not found leaves the title starting with a comma.
            RealmForecastItem forecastItem = new RealmForecastItem(area + ", " + country,
                                    city, String.valueOf(mLatitude), String.valueOf(mLongitude));
            if(mCallback != null) {
                mCallback.onForecastItemReady(forecastItem);
            }

        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The next location starts the lookup again.
        mLatitude = -1;
        mLongitude = -1;
    }
}
