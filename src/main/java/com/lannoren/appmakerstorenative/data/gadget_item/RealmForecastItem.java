/*
 * Stores a forecast place as a Realm row keyed by id, holding a title, a city and a latitude and
 * longitude kept as strings. Saved places come from the gadget, while places built in code through
 * the four-argument constructor keep id 0. toString gives the label that lists show. Parcelable
 * lets a place travel between Android components: writeToParcel and CREATOR write and read the six
 * fields in the same order.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A place of the forecast gadget: a saved one (the gadget's items) or one found by search or by the
 * device location (id 0).
 */
public class RealmForecastItem extends RealmObject implements RealmItem, Parcelable {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String title;
    private String city;
    private String latitude;
    private String longitude;

    /**
     * A public no-argument constructor is required by Realm and also used by Gson.
     */
    public RealmForecastItem() {
    }

    /**
     * Leaves id and gadgetId at 0, so a place built here is not yet one of a gadget's saved items.
     */
    public RealmForecastItem(String title, String city, String latitude, String longitude) {
        this.title = title;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    @Override
    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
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

    @Override
    public void deleteCascade() {
    }

    /**
     * The city with its area and country, as lists show the place.
     */
    @Override
    public String toString() {
        // An empty or null city gives the title alone. Otherwise the city comes first with the
        // title in brackets: city "Paris" and title "France" give "Paris (France)".
        return TextUtils.isEmpty(city) ? title : city + " (" + title + ")";
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel, field by field; swapping two
        // writes would swap the values read back.
        dest.writeLong(id);
        dest.writeLong(gadgetId);
        dest.writeString(title);
        dest.writeString(city);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public static final Creator<RealmForecastItem> CREATOR = new Creator<RealmForecastItem>() {
        @Override
        public RealmForecastItem createFromParcel(Parcel in) {
            // Builds a new object outside Realm and sets its fields directly. The copy is
            // therefore not linked to any stored row.
            RealmForecastItem item = new RealmForecastItem(null, null, null, null);
            item.id = in.readLong();
            item.gadgetId = in.readLong();
            item.title = in.readString();
            item.city = in.readString();
            item.latitude = in.readString();
            item.longitude = in.readString();
            return item;
        }

        @Override
        public RealmForecastItem[] newArray(int size) {
            return new RealmForecastItem[size];
        }
    };
}
