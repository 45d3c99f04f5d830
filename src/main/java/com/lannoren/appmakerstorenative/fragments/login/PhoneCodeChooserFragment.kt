/*
 * Lets the user pick a country phone code from the Country rows in the default Realm, with a
 * search box to filter them, and returns the choice to the calling activity. onCreate opens the
 * Realm and starts the network request for countries only when no Country rows exist yet.
 * onViewCreated builds the adapter and runs the first query. Each search text change rebuilds an
 * async sorted query, and the change listener moves from the old results to the new ones so the
 * adapter refreshes when data arrives. Tapping a row puts its phoneCode into the result Intent
 * under ARG_PHONE_CODE and finishes the activity.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.ListFragment
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.adapters.PhoneCodesAdapter
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.CountriesRequest
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import io.realm.Case
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.Locale

class PhoneCodeChooserFragment : ListFragment(), SearchView.OnQueryTextListener {

    /**
     * Null until onViewCreated; updateQuery returns early while it is null, so no query runs
     * before the list exists.
     */
    private var mAdapter: PhoneCodesAdapter? = null
    private lateinit var mRealm: Realm
    private val mSpiceManager = AppSpiceManager()
    /**
     * Holds the current async results so their listener can be removed when the query is replaced
     * or the view is destroyed.
     */
    private var mCountriesResults: RealmResults<Country>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        mRealm = Realm.getDefaultInstance()
        // The countries are loaded once; the query's listener shows them when they are stored.
        if (mRealm.where(Country::class.java).count() == 0L) {
            mSpiceManager.start(AMSApplication.get(activity!!).apiComponent.api)
            mSpiceManager.execute(CountriesRequest(), null as ErrorRequestListener<Country.CountryList>?)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAdapter = PhoneCodesAdapter(activity)

        listAdapter = mAdapter
        setEmptyText(getString(R.string.error_no_data))

        updateQuery()
    }

    /**
     * For example, typing "ger" matches countries whose nameSearch contains "GER", ignoring case,
     * among those with a non-empty phoneCode, sorted by name; null or empty text lists all such
     * countries.
     */
    private fun updateQuery(searchQuery:String? = null) {
        if (mAdapter == null) {
            return
        }

        var realmQuery = mRealm.where(Country::class.java)
                .isNotEmpty("phoneCode")

        if (searchQuery != null && searchQuery.isNotEmpty()) {
            realmQuery = realmQuery.contains("nameSearch", searchQuery.toUpperCase(), Case.INSENSITIVE);
        }

        // The old results must lose their listener before being replaced, or stale results would
        // keep notifying the adapter.
        mCountriesResults?.removeAllChangeListeners()
        mCountriesResults = realmQuery.sort("name")
                    .findAllAsync()

        // Async results start out empty; this listener refreshes the list once Realm fills them,
        // including when countries are stored after the network request.
        mCountriesResults?.addChangeListener(object : RealmChangeListener<RealmResults<Country>> {
            override fun onChange(results: RealmResults<Country>?) {
                mAdapter?.notifyDataSetChanged()
            }
        })
        mAdapter?.setData(mCountriesResults)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ActionBarUtils.setTitle(activity, getString(R.string.country_phone_codes))
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        // The position indexes the adapter's current results, so the country comes from the latest
        // filter.
        val country = getListAdapter().getItem(position) as Country

        val result = Intent()
        result.putExtra(ARG_PHONE_CODE, country.phoneCode)

        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater?.inflate(R.menu.country_phones, menu)

        // This assumes the filter menu item carries a SearchView action view; the cast throws
        // otherwise.
        val actionView = MenuItemCompat.getActionView(menu?.findItem(R.id.menu_item_filter))
        val searchView = actionView as SearchView

        searchView.setOnQueryTextListener(this)
        searchView.setQueryHint(getString(R.string.filter))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var result = true

        when(item?.itemId) {
            // The filter item is consumed here with result left true, since the SearchView itself
            // handles the input.
            R.id.menu_item_filter -> {

            }
            else -> {
                result = super.onOptionsItemSelected(item)
            }
        }

        return result
    }

    override fun onDestroyView() {
        // The listener is dropped before the view goes away, so Realm stops calling into the
        // adapter once the list is gone.
        mCountriesResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the spice manager and closes the Realm opened in onCreate; mRealm must not be used
        // after this.
        mSpiceManager.shouldStop()
        mRealm.close()
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        updateQuery(query)
        // Returning false lets the SearchView also run its default action.
        return false
    }

    override fun onQueryTextChange(query: String): Boolean {
        updateQuery(query)
        return false
    }

    companion object {

        const val ARG_PHONE_CODE = "arg_phone_code"

        /**
         * The caller matches this in onActivityResult and reads ARG_PHONE_CODE from the returned
         * Intent.
         */
        const val REQUEST_CODE = 12

        fun startInActivityForResult(fragment: Fragment) {
            val startIntent = ThemedActivity.getStartIntent(fragment.activity!!, PhoneCodeChooserFragment::class.java.name, Bundle.EMPTY)
            fragment.startActivityForResult(startIntent, REQUEST_CODE)
        }

        /**
         * Case can differ by source: TelephonyManager reports the network ISO code in lowercase,
         * while Locale.getCountry returns it in uppercase. The result is empty when neither source
         * has a value.
         */
        fun getDeviceCountryIso(activity: Activity): String {
            val telMgr = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var countryIso = telMgr.networkCountryIso
            // Fall back to the locale's country when the network reports none
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = Locale.getDefault().country
            }

            return countryIso
        }

    }
}
