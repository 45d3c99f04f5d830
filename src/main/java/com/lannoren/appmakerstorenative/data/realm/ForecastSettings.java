/*
 * Keeps one forecast settings row per gadget, keyed by gadget id, and copies a place between that
 * row and RealmForecastItem in both directions. getInstance finds or creates the row.
 * getForecastItemFromFields and setFieldsFromForecastItem move the title, city and coordinates
 * across, and only the second also copies the place id.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmForecastItem;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A forecast gadget's settings: the temperature scale and the chosen place (id of a saved place, or
 * 0 for a place found by search or location, kept in the fields).
 */
public class ForecastSettings extends RealmObject {

    @PrimaryKey
    private long gadgetId;
    private long id;
    private String title;
    private String city;
    private String latitude;
    private String longitude;
    /**
     * Celsius is the scale of every newly made row.
     */
    private boolean isCelsius = true;

    /**
     * The gadget's stored settings; made on first use, with the gadget's first saved place.
     */
    public static ForecastSettings getInstance(Realm realm, final long gadgetId) {
        ForecastSettings settings = realm.where(ForecastSettings.class).equalTo("gadgetId", gadgetId).findFirst();
        // The row is built unmanaged, saved in a write transaction and then queried again, so the
        // caller always gets the managed row. This call must not run inside an already open
        // transaction, because executeTransaction does not nest.
        if (settings == null) {
            final ForecastSettings created = new ForecastSettings();
            created.gadgetId = gadgetId;
            RealmForecastItem firstPlace = realm.where(RealmForecastItem.class).equalTo("gadgetId", gadgetId).findFirst();
            // With no saved place the texts stay null and id stays 0.
            if (firstPlace != null) created.setFieldsFromForecastItem(firstPlace);
            realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealmOrUpdate(created));
            settings = realm.where(ForecastSettings.class).equalTo("gadgetId", gadgetId).findFirst();
        }
        return settings;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
    }

    public RealmForecastItem getForecastItemFromFields() {
        // Only the title, city and coordinates go into the new item, and the stored id is not
        // handed over.
        return new RealmForecastItem(title, city, latitude, longitude);
    }

    /**
     * On a managed row this must run inside a write transaction, as every Realm change must.
     */
    public void setFieldsFromForecastItem(RealmForecastItem item) {
        id = item.getId();
        title = item.getTitle();
        city = item.getCity();
        latitude = item.getLatitude();
        longitude = item.getLongitude();
    }
}
