/*
 * Runs a settings dialog for one forecast gadget, where the user picks a temperature scale, a
 * stored place from a spinner, a search suggestion, or the device location. Each choice is first
 * written into the gadget's ForecastSettings inside a Realm transaction. It is then reported to
 * the target fragment through onActivityResult with RESULT_SCALE or RESULT_PLACE, and the dialog
 * dismisses itself. The Realm instance opened in onCreate is shared by all methods and closed in
 * onDestroy. The location path runs from getCoordinates through the GPS prompt and permission
 * request to MyLocationListener, whose callback feeds sendNewCity like the other place choices.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmForecastItem;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.PermissionUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForecastSettingsFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These are address component types that MyLocationListener matches against the first type of
     * each component. OK is compared with the lookup response status, and EN is the language used
     * when the default locale reports an empty one.
     */
    public static final String COUNTRY = "country";
    public static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    public static final String LOCALITY = "locality";
    public static final String ESTABLISHMENT = "establishment";
    public static final String OK = "OK";
    public static final String EN = "en";

    public static final String HTTP_MAPS_GOOGLEAPIS_COM = "https://maps.googleapis.com";
    /**
     * Request code for the system location settings screen; onActivityResult reruns getCoordinates
     * when that screen returns.
     */
    public static final int REQUEST_CODE_GPS_SETTINGS = 100;

    private long mGadgetId;
    private Realm mRealm;
    private RadioGroup rgTemperatureScale;
    private Spinner spinnerPlaces;
    private AutoCompleteTextView actvSearch;
    private AutoCompleteAdapter mAutoCompleteAdapter;
    private String mLanguage;
    private MyLocationListener mLocationListener;
    /**
     * Set only when the use-my-location button is pressed while connected, so it stays null until
     * then; getCoordinates and onDestroy both check for that.
     */
    private LocationManager mLocationManager;

    public static ForecastSettingsFragment newInstance(Bundle bundle) {
        ForecastSettingsFragment fragment = new ForecastSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanguage();
        // Opened here and used by every read and write below; onDestroy closes it.
        mRealm = Realm.getDefaultInstance();
        // The callback routes a geocoded fix into the same save-and-report path as a spinner or
        // search pick.
        mLocationListener = new MyLocationListener(new MyLocationListener.ForecastLocationCallback() {
            @Override
            public void onForecastItemReady(RealmForecastItem realmForecastItem) {
                sendNewCity(realmForecastItem);
            }
        });
        mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_forecast_settings, container, false);

        // Keeps the keyboard closed when the dialog opens and resizes the window when the keyboard
        // is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rgTemperatureScale = (RadioGroup) view.findViewById(R.id.radio_group);
        spinnerPlaces = (Spinner) view.findViewById(R.id.spinner);
        actvSearch = (AutoCompleteTextView) view.findViewById(R.id.edit_text_find);
        view.findViewById(R.id.button_apply).setOnClickListener(this);
        view.findViewById(R.id.button_use_my_location).setOnClickListener(this);

        // Suggestions are requested in mLanguage, so initLanguage must have run in onCreate before
        // this.
        mAutoCompleteAdapter = new AutoCompleteAdapter(getActivity(), mLanguage);
        actvSearch.setAdapter(mAutoCompleteAdapter);
        actvSearch.setOnItemClickListener(mOnAutoCompleteClickListener);

        CheckInternetConnection.isConnected(getActivity());

        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                applyTemperatureScale();
                break;
            case R.id.button_use_my_location:
                // Without a connection the press does nothing; the location manager is fetched
                // only on this path.
                if (CheckInternetConnection.isConnected(getActivity())) {
                    mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    getCoordinates();
                }
                break;
        }
    }

    /**
     * Saves the scale and reports RESULT_SCALE to the target fragment; the target fragment must
     * be set or this call fails.
     */
    private void applyTemperatureScale() {
        Intent intent = new Intent();
        // Only the Celsius button counts as Celsius; the Fahrenheit button, or no checked button
        // (id -1), stores false.
        boolean isCelsius =
                rgTemperatureScale.getCheckedRadioButtonId() == R.id.radio_button_celsius;

        ForecastSettings forecastSettings = ForecastSettings.getInstance(mRealm, mGadgetId);
        // The write commits before the target is notified, so the stored scale is already updated
        // when the target reacts.
        mRealm.beginTransaction();
        forecastSettings.setCelsius(isCelsius);
        mRealm.commitTransaction();
        getTargetFragment().onActivityResult(getTargetRequestCode(), ForecastMainFragment.RESULT_SCALE, intent);
        dismiss();
    }

    private void initData() {
        final ForecastSettings forecastSettings = ForecastSettings.getInstance(mRealm, mGadgetId);
        final boolean isCelsius = forecastSettings.isCelsius();
        rgTemperatureScale.check(isCelsius ? R.id.radio_button_celsius : R.id.radio_button_fahrenheit);
        final RealmResults<RealmForecastItem> realmResults = mRealm.where(RealmForecastItem.class)
                .equalTo("gadgetId", mGadgetId).findAll();
        final List<RealmForecastItem> forecastCities = new ArrayList<>();
        final long currentItemId = forecastSettings.getId();
        // An id of 0 means the saved place is not one of the gadget's stored items, so it is
        // rebuilt from the settings fields and put first, where the spinner shows it by default.
        if (currentItemId == 0) {
            forecastCities.add(forecastSettings.getForecastItemFromFields());
        }
        // copyFromRealm gives detached copies, so the list does not depend on the Realm staying
        // open.
        forecastCities.addAll(mRealm.copyFromRealm(realmResults));
        ForecastSpinnerAdapter spinnerAdapter = new ForecastSpinnerAdapter(getActivity(), forecastCities);
        spinnerPlaces.setAdapter(spinnerAdapter);
        // Otherwise the stored item with the matching id is selected; if none matches, position 0
        // stays selected.
        if (currentItemId > 0) {
            for (int i = 0; i < forecastCities.size(); i++) {
                if (forecastCities.get(i).getId() == currentItemId) {
                    spinnerPlaces.setSelection(i);
                    break;
                }
            }
        }
        spinnerPlaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the adapter's row id with the saved id, so picking the row already
                // saved neither rewrites the settings nor closes the dialog. The spinner also
                // reports its first selection, and this check filters that out when the ids match.
                if (id != currentItemId) {
                    sendNewCity(forecastCities.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * @param forecastItem - use this object to take necessary info about place.
     */
    private void sendNewCity(final RealmForecastItem forecastItem) {
        ForecastSettings forecastSettings = ForecastSettings.getInstance(mRealm, mGadgetId);
        // The item's fields are copied into the settings in one transaction before anything is
        // reported.
        mRealm.beginTransaction();
        forecastSettings.setFieldsFromForecastItem(forecastItem);
        mRealm.commitTransaction();
        KeyboardUtil.hide(actvSearch);
        // The result and dismiss run 200 ms later on the search field's handler, after the
        // keyboard hide request. The chosen item travels under the forecast_city extra.
        actvSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("forecast_city", forecastItem);
                getTargetFragment().onActivityResult(getTargetRequestCode(), ForecastMainFragment.RESULT_PLACE, intent);
                dismiss();
            }
        }, 200);
    }


    @Override
    public void onDestroy() {
        // A fix still on its way would otherwise reach the closed Realm.
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
        mRealm.close();
        super.onDestroy();
    }

    private void initLanguage() {
        mLanguage = Locale.getDefault().getLanguage();
        // An empty locale language falls back to EN, so search and lookup always get a language
        // code.
        if (mLanguage.equals("")) {
            mLanguage = EN;
        }
    }

    private void getCoordinates() {
        if (mLocationManager != null) {
            // With GPS off the user chooses: Cancel asks for a network fix only, and OK opens the
            // system location settings, whose return reruns this check.
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.setting))
                        .setMessage(getString(R.string.now_gps_off_enable_it))
                        .setNegativeButton(getString(R.string.cancel),
                                (dialog, which) -> requestSingleUpdate(false))
                        .setPositiveButton(getString(R.string.ok),
                                (dialog, which) -> startActivityForResult(
                                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        REQUEST_CODE_GPS_SETTINGS))
                        .show();
            } else {
                requestSingleUpdate(true);
            }
        }
    }

    private void requestSingleUpdate(boolean gpsLocationEnabled) {
        // The request goes ahead if either fine or coarse access is granted. Only when both are
        // missing are both requested; the method then returns and leaves
        // onRequestPermissionsResult to restart from getCoordinates.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
            return;
        }
        // GPS and network fixes may both be requested; MyLocationListener acts only on the first
        // one it receives.
        if (gpsLocationEnabled) {
            mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, null);
        }
        // With the network provider off and GPS off or declined, nothing is requested and no place
        // arrives.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a full grant the whole path reruns from getCoordinates, so the GPS check is repeated.
        if (PermissionUtils.allPermissionsGranted(grantResults, 2)) {
            getCoordinates();
        }
    }

    private AdapterView.OnItemClickListener mOnAutoCompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current data list, which holds the suggestions
            // shown.
            sendNewCity(mAutoCompleteAdapter.getData().get(position));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; getCoordinates reads the provider state again, so if GPS is
        // still off the prompt shows again.
        if (requestCode == REQUEST_CODE_GPS_SETTINGS) {
            getCoordinates();
        }
    }
}
