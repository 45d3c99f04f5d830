/*
 * Lists points of interest, searchable by the name field, with a menu entry to show them on a map.
 * Tapping an item does not open a child fragment. It starts a GadgetActivityNoActionBar that hosts
 * PoiDetailFragment, passing the gadget id and the tapped item's id as parentId. The map entry
 * starts a GadgetActivity with PoiMapFragment and this fragment's own arguments.
 */
package com.lannoren.appmakerstorenative.gadgets.poi

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle

class PoiMainFragment : BaseRealmGadgetListFragment<RealmPoiItem>(), GadgetParentFragment {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the poi_menu callbacks below are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Throws if the inflater is null.
        inflater!!.inflate(R.menu.poi_menu, menu)
    }

    override fun getNewAdapter(): BaseRealmAdapter<RealmPoiItem> {
        return PoiMainFragmentAdapter(activity)
    }

    override fun getChildFragment(item: RealmPoiItem): Fragment? {
        // Returns the detail fragment with no arguments, unlike onItemClick, which passes the ids
        // through the activity bundle.
        return PoiDetailFragment.newInstance()
    }

    override fun onItemClick(position: Int, item: RealmPoiItem) {
        val bundle = GadgetParamBundle()
        bundle.gadgetId = gadgetId
        // The tapped item's id travels as parentId, next to the gadget id.
        bundle.parentId = item.id
        GadgetActivityNoActionBar.start(activity!!, PoiDetailFragment::class.java.canonicalName, bundle.bundle)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun isReplaceOneItem(): Boolean {
        return false
    }

    /**
     * Names the RealmPoiItem field that searches match against.
     */
    override fun getSearchableField(): String? = "name"

    override fun getRealmClass(): Class<RealmPoiItem> {
        return RealmPoiItem::class.java
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Throws if the menu item is null.
        return when (item!!.itemId) {
            R.id.open_on_map -> {
                // Rebuilds a parameter bundle from this fragment's arguments, so the map screen
                // gets the same parameters.
                val bundle = GadgetParamBundle(arguments)
                GadgetActivity.start(activity!!, PoiMapFragment::class.java.canonicalName, bundle.bundle)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> {
        // isItem is ignored, so both cases return PoiDetailFragment.
        return PoiDetailFragment::class.java
    }

}
