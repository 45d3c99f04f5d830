/*
 * Shows Realm-stored Flickr items through the shared Realm gadget list base and opens a
 * FlickrContentFragment for whichever item is chosen.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.data.gadget_item.RealmFlickrItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class FlickrMainFragment : BaseRealmGadgetListFragment<RealmFlickrItem>(), GadgetParentFragment {

    /**
     * The same child class is returned whether isItem is true or false.
     */
    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> = FlickrContentFragment::class.java

    /**
     * The chosen item is not passed to newInstance.
     */
    override fun getChildFragment(item: RealmFlickrItem): Fragment? = FlickrContentFragment.newInstance()

    override fun getRealmClass(): Class<RealmFlickrItem> = RealmFlickrItem::class.java

}
