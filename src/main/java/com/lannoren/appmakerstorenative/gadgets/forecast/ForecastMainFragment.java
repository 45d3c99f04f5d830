/*
 * Main screen of the forecast gadget. loadForecast reads the place for this gadget from
 * ForecastSettings in Realm, requests its forecast and caches the result in mForecastItem.
 * showForecast then shows the first day in the scale chosen in the settings. The cache is a
 * fragment field, so the views can be rebuilt, for example after coming back from the week view,
 * without a new request. The settings dialog answers through onActivityResult: a scale change only
 * redraws, while a place change clears the cache and fetches again.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ForecastRequest;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;

import java.util.Locale;

/**
 * The forecast gadget: today's forecast at the place chosen in the settings, the way to the week
 * view and to the settings dialog (scale: result 11, place: result 12).
 */
public class ForecastMainFragment extends BaseRealmGadgetFragment {

    /**
     * Request code for the target-fragment link with the settings dialog. onActivityResult ignores
     * any other code.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;
    static final int RESULT_SCALE = 11;
    static final int RESULT_PLACE = 12;

    /**
     * Cached forecast; null until a request succeeds and again after the place changes.
     */
    private ForecastItem mForecastItem;
    private TextView tvPlace;
    private ListView lvToday;
    private View btnWeek;

    /**
     * The temperature in the chosen scale, from Celsius.
     */
    public static double getTemperature(double celsius, boolean isCelsius) {
        // Works in floating point. For example, 20 °C gives 20 * 9 / 5 + 32 = 68 °F, and -40 gives
        // -40 in both scales.
        return isCelsius ? celsius : celsius * 9 / 5 + 32;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (isRootLevel()) initRootSubgadgets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_forecast_main, container, false);
        setDefaultTitle();
        tvPlace = view.findViewById(R.id.tvPlace);
        lvToday = view.findViewById(R.id.lvToday);
        btnWeek = view.findViewById(R.id.btnWeek);
        btnWeek.setOnClickListener(v -> openWeek());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cache outlives the view, so a request is made only when nothing is cached.
        if (mForecastItem == null) {
            loadForecast();
        } else {
            showForecast();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.forecast_settings, Menu.NONE, R.string.forecast_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.forecast_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadForecast() {
        ForecastSettings settings = ForecastSettings.getInstance(getRealm(), getGadgetId());
        tvPlace.setText(settings.getCity());
        // Without coordinates no request is sent, but the city label is still set.
        if (settings.getLatitude() == null || settings.getLongitude() == null) {
            stopProgress(true);
            return;
        }
        startProgress();
        getSpiceManager().execute(new ForecastRequest(settings.getLatitude(), settings.getLongitude(),
                Locale.getDefault().getLanguage()), new BaseErrorRequestListener<ForecastItem>(getActivity()) {
            @Override
            public void onRequestSuccess(ForecastItem result) {
                mForecastItem = result;
                super.onRequestSuccess(result);
                // The response can arrive after the view is destroyed. In that case only the cache
                // is updated, and onViewCreated shows it later.
                if (getView() != null) showForecast();
            }

            @Override
            public void onRequestFinished(boolean success) {
                // Passes true when no forecast has arrived, for example after a failed request.
                stopProgress(mForecastItem == null);
            }
        });
    }

    private void showForecast() {
        ForecastSettings settings = ForecastSettings.getInstance(getRealm(), getGadgetId());
        tvPlace.setText(settings.getCity());
        // A missing or empty week hides the week button and leaves today's list as it was.
        boolean hasDays = mForecastItem != null && !mForecastItem.getWeek().isEmpty();
        btnWeek.setVisibility(hasDays ? View.VISIBLE : View.GONE);
        if (hasDays) {
            // subList(0, 1) keeps only the first day, and hasDays guarantees there is one. The
            // scale is read from the settings on every call, so a scale change needs only this
            // method.
            ForecastWeekAdapter adapter = new ForecastWeekAdapter(getActivity(), mForecastItem.getWeek().subList(0, 1));
            adapter.setIsCelsius(settings.isCelsius());
            lvToday.setAdapter(adapter);
        }
    }

    private void openWeek() {
        Bundle args = new Bundle();
        args.putLong(ARG_GADGET_ID, getGadgetId());
        // Hands the cached forecast to the week view, so it does not fetch it again.
        args.putParcelable("arg_forecast_item", mForecastItem);
        ForecastWeekFragment fragment = new ForecastWeekFragment();
        fragment.setArguments(args);
        openChildFragment(fragment, true, null);
    }

    private void openSettings() {
        Bundle args = new Bundle();
        args.putLong(ARG_GADGET_ID, getGadgetId());
        ForecastSettingsFragment dialog = ForecastSettingsFragment.newInstance(args);
        // The target fragment lets the dialog send its result to onActivityResult here.
        dialog.setTargetFragment(this, REQUEST_CODE_SETTINGS);
        dialog.show(getFragmentManager(), "forecast_settings");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SETTINGS) return;
        if (resultCode == RESULT_SCALE) {
            showForecast();
        } else if (resultCode == RESULT_PLACE) {
            // The cache is cleared first, so a failed reload leaves no stale forecast, and
            // stopProgress is passed true.
            mForecastItem = null;
            loadForecast();
        }
    }
}
