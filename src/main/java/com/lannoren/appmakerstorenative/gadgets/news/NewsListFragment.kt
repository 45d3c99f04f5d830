/*
 * Shows an RSS list for one news gadget item: onCreate looks up the gadget's RealmNewsItem and
 * keeps a detached copy, whose url and title feed the RSS list base class; both are null when no
 * valid item was found.
 */
package com.lannoren.appmakerstorenative.gadgets.news

import android.os.Bundle
import com.lannoren.appmakerstorenative.data.gadget_item.RealmNewsItem
import com.lannoren.appmakerstorenative.fragments.rss.RssListFragment

class NewsListFragment : RssListFragment() {

    var newsItem: RealmNewsItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val item = getContentGadgetItem(RealmNewsItem::class.java)
        newsItem = if (item != null && item.isValid) {
            // The detached copy keeps url and title readable after the managed object is no longer
            // valid or its realm is closed.
            realm.copyFromRealm(item)
        } else {
            null
        }
    }

    override fun getRssUrl() =
            newsItem?.url

    override fun getRssTitle() =
            newsItem?.title

    companion object {
        fun newInstance(): NewsListFragment {
            val args = Bundle()
            val fragment = NewsListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
