/*
 * Shows the gadget's photo items as a grid and opens a content fragment when a photo is tapped.
 * The base list fragment takes its Realm class, adapter and layout manager from these overrides.
 */
package com.lannoren.appmakerstorenative.gadgets.photo

import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPhotoItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

class PhotoMainFragment : BaseRealmGadgetListFragment<RealmPhotoItem>() {
    /**
     * The item is ignored, and this always asks for the content fragment at position 0.
     */
    override fun getChildFragment(item: RealmPhotoItem): Fragment {
        return PhotoContentFragment.newInstance(getGadgetId(), 0)
    }

    /**
     * Passes the tapped position so the content fragment starts on that photo.
     */
    override fun onItemClick(position: Int, item: RealmPhotoItem) {
        openChildFragment(PhotoContentFragment.newInstance(getGadgetId(),
            position), true, null)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Uses 3 columns when the isLand boolean resource is true and 2 otherwise.
        val columnCount = if (resources.getBoolean(R.bool.isLand)) 3 else 2
        return GridLayoutManager(activity, columnCount)
    }

    override fun getRealmClass(): Class<RealmPhotoItem> {
        return RealmPhotoItem::class.java
    }

    override fun getNewAdapter(): BaseRealmAdapter<RealmPhotoItem> {
        return PhotoMainFragmentAdapter(activity!!)
    }

    /**
     * Returns null, so this fragment supplies no decoration for the grid.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }
}
