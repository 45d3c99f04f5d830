/*
 * Sets up the generic Realm list screen for blog items: BlogMainAdapter draws the rows, search
 * runs on the "title" field, and BlogContentFragment is the detail screen for every item.
 */
package com.lannoren.appmakerstorenative.gadgets.blog

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmBlogItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class BlogMainFragment : BaseRealmGadgetListFragment<RealmBlogItem>(), GadgetParentFragment {
    override fun getNewAdapter(): BaseRealmAdapter<RealmBlogItem> = BlogMainAdapter(activity!!)
    /**
     * BlogContentFragment is returned whether isItem is true or false.
     */
    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> = BlogContentFragment::class.java
    override fun getRealmClass(): Class<RealmBlogItem> = RealmBlogItem::class.java
    override fun getSearchableField(): String? = "title"

    /**
     * A fresh BlogContentFragment with no arguments is returned; the item is not passed to it
     * here.
     */
    override fun getChildFragment(item: RealmBlogItem): Fragment = BlogContentFragment()
}
