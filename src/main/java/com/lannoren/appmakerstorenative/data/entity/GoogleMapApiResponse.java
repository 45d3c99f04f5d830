/*
 * Mirrors a Google geocoding answer: a status plus a list of results. Each result has its address
 * components, a formatted address and a geometry holding the latitude and longitude. Gson fills
 * the nested static classes by field name or by the SerializedName given.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google Maps geocoding answer: its status ("OK" when places were found) and the places.
 */
public class GoogleMapApiResponse {

    private String status;
    /**
     * Starts empty, so an answer without a results key gives an empty list, not null.
     */
    private List<Results> results = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<Results> getResults() {
        return results;
    }

    /**
     * A place: its address parts, full address and position.
     */
    public static class Results {

        @SerializedName("address_components")
        private List<Address> addressList = new ArrayList<>();
        @SerializedName("formatted_address")
        private String formattedAddress;
        /**
         * Stays null when the JSON has no geometry object, so getGeometry().getLocation() can fail
         * without a check.
         */
        private Geometry geometry;

        public List<Address> getAddressList() {
            return addressList;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        /**
         * One part of an address; its first type says which ("locality", "country", ...).
         */
        public static class Address {

            /**
             * Empty when the key is absent, so reading the first type needs a size check.
             */
            private List<String> types = new ArrayList<>();
            @SerializedName("long_name")
            private String longName;

            public List<String> getTypes() {
                return types;
            }

            public String getLongName() {
                return longName;
            }
        }

        public static class Geometry {

            private Location location;

            public Location getLocation() {
                return location;
            }
        }

        public static class Location {

            /**
             * Primitives, so a missing lat or lng reads as 0.0 rather than null.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
