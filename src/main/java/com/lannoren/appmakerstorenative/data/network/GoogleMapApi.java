package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Google Maps geocoding (https://maps.googleapis.com): the place at coordinates, and the places
 * matching a name.
 */
public interface GoogleMapApi {

    /**
     * latlng is "lat,lng" in one string, e.g. "52.52,13.40"; the answer comes on the callback.
     */
    @GET("/maps/api/geocode/json")
    void getNameByCoordinates(@Query("latlng") String latlng, @Query("language") String language,
                              Callback<GoogleMapApiResponse> callback);

    /**
     * Synchronous: it blocks the calling thread until the answer arrives.
     */
    @GET("/maps/api/geocode/json")
    GoogleMapApiResponse getCoordinatesByName(@Query("address") String address, @Query("language") String language);
}
