package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmForecastItem;

import java.util.List;

/**
 * The places of the settings' spinner; an entry's id is its place's id.
 */
public class ForecastSpinnerAdapter extends ArrayAdapter<RealmForecastItem> {

    public ForecastSpinnerAdapter(Context context, List<RealmForecastItem> places) {
        super(context, android.R.layout.simple_spinner_dropdown_item, places);
    }

    /**
     * The spinner's selected item id is therefore the place's id, not its position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
