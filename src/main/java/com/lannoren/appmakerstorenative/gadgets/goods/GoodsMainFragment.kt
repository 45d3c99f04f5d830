/*
 * Lists goods items from Realm through the base list fragment, supplying the adapter, the Realm
 * class and name as the searchable field; every item opens a GoodsContentFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.goods

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmGoodsItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class GoodsMainFragment : BaseRealmGadgetListFragment<RealmGoodsItem>(), GadgetParentFragment {

    override fun getNewAdapter(): BaseRealmAdapter<RealmGoodsItem> {
        return GoodsMainFragmentAdapter(activity!!)
    }

    /**
     * Returns the content fragment class whatever isItem is.
     */
    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> {
        return GoodsContentFragment::class.java
    }

    /**
     * The item is ignored; the new fragment carries empty arguments.
     */
    override fun getChildFragment(item: RealmGoodsItem): Fragment? {
        return GoodsContentFragment.newInstance()
    }

    override fun getRealmClass(): Class<RealmGoodsItem> = RealmGoodsItem::class.java

    override fun getSearchableField(): String? {
        return "name"
    }

}
