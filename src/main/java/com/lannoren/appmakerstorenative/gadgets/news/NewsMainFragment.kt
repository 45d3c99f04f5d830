/*
 * Top-level fragment of the news gadget, listing RealmNewsItem records that can be searched by
 * their title field and opening a NewsListFragment for the chosen entry. It also inflates the RSS
 * list menu, whose favorite entry opens the saved RSS favorites as a child fragment.
 */
package com.lannoren.appmakerstorenative.gadgets.news

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmNewsItem
import com.lannoren.appmakerstorenative.fragments.rss.RssFavoritesFragment
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class NewsMainFragment : BaseRealmGadgetListFragment<RealmNewsItem>(), GadgetParentFragment {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    /**
     * Item and non-item children both use NewsListFragment, so isItem never changes the result.
     */
    override fun getChildFragmentClass(isItem: Boolean) =
            NewsListFragment::class.java

    /**
     * The item itself is not put into the arguments; the new fragment looks up its own
     * RealmNewsItem in onCreate.
     */
    override fun getChildFragment(item: RealmNewsItem): Fragment =
            NewsListFragment.newInstance()

    override fun getRealmClass() =
            RealmNewsItem::class.java

    override fun getSearchableField(): String? {
        return "title"
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.rss_list_menu , menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            R.id.menu_item_favorite -> {
                openFavoritesFragment()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openFavoritesFragment() {
        openChildFragment(RssFavoritesFragment.newInstance(), true)
    }
}
