/*
 * Suggests places for typed text. The Filter passes the text to a Retrofit GoogleMapApi geocoding
 * call, turns each result into a RealmForecastItem with toForecastItem, and publishResults swaps
 * the dropdown's list. performFiltering runs on the Filter's worker thread, so the blocking
 * Retrofit call never runs on the UI thread. mData is replaced only in publishResults, which runs
 * on the UI thread. Callers read the current matches through getData.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmForecastItem;
import com.lannoren.appmakerstorenative.data.network.GoogleMapApi;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * The places matching the typed name, found with Google Maps geocoding.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final String mLanguage;
    /**
     * One REST client per adapter, pointed at the maps endpoint defined in
     * ForecastSettingsFragment.
     */
    private final GoogleMapApi mApi = new RestAdapter.Builder()
            .setEndpoint(ForecastSettingsFragment.HTTP_MAPS_GOOGLEAPIS_COM)
            .build()
            .create(GoogleMapApi.class);
    /**
     * Each filter pass replaces this whole list; it is never changed in place.
     */
    private List<RealmForecastItem> mData = new ArrayList<>();

    public AutoCompleteAdapter(Context context, String language) {
        mContext = context;
        mLanguage = language;
    }

    public List<RealmForecastItem> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RealmForecastItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever a new list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).toString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<RealmForecastItem> places = new ArrayList<>();
                // A null constraint, such as cleared text, gives an empty list without any network
                // call.
                if (constraint != null) {
                    try {
                        GoogleMapApiResponse response = mApi.getCoordinatesByName(constraint.toString(), mLanguage);
                        // Any status other than OK gives an empty list, not an error.
                        if (ForecastSettingsFragment.OK.equals(response.getStatus())) {
                            for (GoogleMapApiResponse.Results result : response.getResults()) {
                                places.add(toForecastItem(result));
                            }
                        }
                    } catch (RetrofitError e) {
                        // No places are offered while the lookup fails.
                    }
                }
                FilterResults results = new FilterResults();
                results.values = places;
                // The count matches values, so an empty list reports 0.
                results.count = places.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This cast holds because performFiltering always stores an ArrayList of
                // RealmForecastItem in values.
                mData = (List<RealmForecastItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the text field gets only the city, not the row's
                // toString text.
                return ((RealmForecastItem) resultValue).getCity();
            }
        };
    }

    /**
     * Named as MyLocationListener names a place: area and country, and the city.
     */
    private static RealmForecastItem toForecastItem(GoogleMapApiResponse.Results result) {
        // A part the result lacks stays an empty string. For example, area Bavaria, country
        // Germany and locality Munich give the name "Bavaria, Germany" with city "Munich". A
        // result with only a country gives ", Germany" and an empty city.
        String city = "";
        String area = "";
        String country = "";
        for (GoogleMapApiResponse.Results.Address address : result.getAddressList()) {
            // Only the first type of each address component is checked, and components with any
            // other first type are skipped. If a type appears twice, the later component wins.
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
        GoogleMapApiResponse.Results.Location location = result.getGeometry().getLocation();
        // Latitude and longitude are stored as decimal strings made with String.valueOf.
        return new RealmForecastItem(area + ", " + country, city,
                String.valueOf(location.getLat()), String.valueOf(location.getLng()));
    }
}
