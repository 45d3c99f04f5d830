/*
 * Reuses RssListFragment's screen but lists the stored favourites instead of reading a feed URL.
 * It copies them out of the realm and sorts them by publish time. After a favourite is added or
 * removed it reloads the whole list, so a removed item disappears at once.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.os.Bundle
import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RssItem

/**
 * The RSS items the user marked as favourites, newest first.
 */
class RssFavoritesFragment : RssListFragment() {

    override fun getRssTitle(): String? = getString(R.string.rss_favorites)

    override fun loadRssItems() {
        val favorites = realm.copyFromRealm(realm.where(RssItem::class.java).findAll())
        showRssItems(favorites.sortedByDescending { it.pubDateMillis })
    }

    override fun onFavoritesChanged() {
        loadRssItems()
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = RssFavoritesFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
