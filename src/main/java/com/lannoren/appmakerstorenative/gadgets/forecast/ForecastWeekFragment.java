/*
 * Shows a week of forecast days from the parcelable passed under arg_forecast_item, with a header
 * holding the gadget's title and city. The gadget id from the arguments selects the
 * ForecastSettings that supply the header text and the temperature scale given to
 * ForecastWeekAdapter. The Realm opened in onCreate is used by setDay and closed in onDestroy.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import io.realm.Realm;

public class ForecastWeekFragment extends ListFragment {
    public static final int REQUEST_CODE_FORECAST_WEEK_FRAGMENT = 100;

    private long mGadgetId;
    private Realm mRealm;
    private ForecastItem mForecastItem;
    private View header;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
        mRealm = Realm.getDefaultInstance();
        mForecastItem = getArguments().getParcelable("arg_forecast_item");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int margin = getResources().getDimensionPixelSize(R.dimen.default_margin);
        // Padding with clipping turned off lets rows scroll through the padded edges instead of
        // being cut off at them.
        getListView().setPadding(margin, margin, margin, margin);
        getListView().setClipToPadding(false);
        // Without an item, the list is left with no header and no adapter.
        if (mForecastItem != null) {
            setDay();
        }
    }

    private void setDay() {
        ForecastSettings forecastSettings = ForecastSettings.getInstance(mRealm, mGadgetId);
        header = View.inflate(getActivity(), R.layout.fragment_gadget_forecast_week_header, null);
        TextView tvTitle = (TextView) header.findViewById(R.id.text_view_title);

        final TextView tvCity = (TextView) header.findViewById(R.id.tvCity);
        tvTitle.setText(forecastSettings.getTitle());
        tvCity.setText(forecastSettings.getCity());

        // The header is added before setListAdapter, an order that older list views require.
        getListView().addHeaderView(header);
        ForecastWeekAdapter adapter = new ForecastWeekAdapter(getActivity(), mForecastItem.getWeek());
        // The scale is read once here, so a later change to the setting does not reach this
        // adapter.
        adapter.setIsCelsius(forecastSettings.isCelsius());
        setListAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        mRealm.close();
        super.onDestroy();
    }
}
