/*
 * Sets up a RecyclerView with an RssAdapter, loads the items and hands them to the adapter through
 * showRssItems, together with the current favourite ids. Favourites are RssItem rows in the
 * fragment's realm. showRssItem checks the clicked item against them, and the dialog's neutral
 * button inserts or deletes that row. After the change onFavoritesChanged runs, and subclasses can
 * override it and loadRssItems to use other sources.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.realm.RssItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import org.jsoup.Jsoup

/**
 * Shows the items of the RSS feed at getRssUrl() (news, podcasts, telegram). A click shows the item
 * with actions to open it and to add it to or remove it from the favourites.
 */
open class RssListFragment : BaseRealmGadgetFragment() {

    /**
     * Null until onViewCreated; the ?. calls skip the adapter before then.
     */
    private var mAdapter: RssAdapter? = null

    open fun getRssUrl(): String? = null

    open fun getRssTitle(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getRssTitle())
        val adapter = RssAdapter(activity!!)
        adapter.onItemClick = { showRssItem(it) }
        mAdapter = adapter
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        loadRssItems()
    }

    /**
     * Reads the feed from its URL.
     */
    protected open fun loadRssItems() {
        val url = getRssUrl()
        // With no URL (the base class returns null) loading ends at once in the empty state, and
        // no request is sent.
        if (url.isNullOrEmpty()) {
            stopProgress(true)
            return
        }
        startProgress()
        spiceManager.execute(RssRequest(url), object : RequestListener<List<RssItem>> {
            override fun onRequestSuccess(result: List<RssItem>?) {
                // A null result becomes an empty list, which showRssItems reports to stopProgress
                // as empty data.
                showRssItems(result ?: emptyList())
            }

            override fun onRequestFailure(throwable: Throwable) {
                stopProgress(true)
                showError(R.string.rss_error_loading)
            }
        })
    }

    protected fun showRssItems(items: List<RssItem>) {
        // The favourite ids are read again on each show, so the marks match the realm as it is
        // now.
        mAdapter?.favorites = getFavoriteIds()
        mAdapter?.rssItems = items
        stopProgress(items.isEmpty())
    }

    /**
     * After a favourite was added or removed; the feed list only redraws its marks.
     */
    protected open fun onFavoritesChanged() {
        mAdapter?.favorites = getFavoriteIds()
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Any RssItem row in this realm counts as a favourite. Its id is compared with the CRC32 ids
     * that RssRequest gives to feed items.
     */
    private fun getFavoriteIds(): List<Long> = realm.where(RssItem::class.java).findAll().map { it.id }

    private fun showRssItem(item: RssItem) {
        // Read once when the dialog opens; the button label and the direction of toggleFavorite
        // both use this value.
        val isFavorite = getFavoriteIds().contains(item.id)
        AlertDialog.Builder(activity!!)
                .setTitle(item.title)
                .setMessage(Jsoup.parse(item.description ?: "").text())
                .setPositiveButton(getString(R.string.rss_open)) { _, _ -> IntentUtils.openLink(activity, item.link) }
                .setNeutralButton(getString(if (isFavorite) R.string.rss_remove_favorite else R.string.rss_add_favorite)) { _, _ ->
                    toggleFavorite(item, isFavorite)
                }
                .show()
    }

    private fun toggleFavorite(item: RssItem, isFavorite: Boolean) {
        realm.executeTransaction {
            if (isFavorite) {
                // Deletes by id rather than deleting item itself, since item is an unmanaged copy,
                // from the feed or from copyFromRealm.
                it.where(RssItem::class.java).equalTo("id", item.id).findAll().deleteAllFromRealm()
            } else {
                // insertOrUpdate matches on the primary key id, so adding the same item twice
                // overwrites the row instead of failing.
                it.insertOrUpdate(item)
            }
        }
        onFavoritesChanged()
    }
}
