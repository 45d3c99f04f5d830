/*
 * Fetches the country list, writes it to the default Realm, then returns the same list to the
 * caller.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.Country
import io.realm.Realm

/**
 * Loads the countries with their phone codes and stores them.
 */
class CountriesRequest : BaseRetrofitRequest<Country.CountryList>() {

    override fun loadDataFromNetwork(): Country.CountryList? {
        // A missing service or a null answer returns before Realm is opened, so nothing is
        // written.
        val countries = service?.countryItems ?: return null
        // use closes the Realm instance even when the transaction throws.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(countries) }
        }
        return countries
    }
}
