/*
 * Connects QR code items to the generic Realm list fragment by supplying the adapter, the Realm
 * class and the detail fragment class. Every item opens a new QrcodeContentFragment without
 * arguments, and list search filters on the name field.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode

import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class QrcodeMainFragment : BaseRealmGadgetListFragment<RealmQrcodeItem>(), GadgetParentFragment {

    override fun getNewAdapter(): BaseRealmAdapter<RealmQrcodeItem> {
        // activity!! throws if this is called while the fragment is not attached.
        return QrcodeMainFragmentAdapter(activity!!)
    }

    override fun getChildFragment(item: RealmQrcodeItem): Fragment? {
        return QrcodeContentFragment.newInstance()
    }

    override fun getRealmClass(): Class<RealmQrcodeItem> {
        return RealmQrcodeItem::class.java
    }

    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> {
        return QrcodeContentFragment::class.java
    }

    override fun getSearchableField(): String? {
        return "name"
    }
}
