/*
 * Lists the Telegram gadget items stored in Realm and opens a TelegramListFragment for any of
 * them, with search on the channel name.
 */
package com.lannoren.appmakerstorenative.gadgets.telegram

import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTelegramItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

class TelegramMainFragment : BaseRealmGadgetListFragment<RealmTelegramItem>(),
    GadgetParentFragment {
    override fun getChildFragmentClass(isItem: Boolean): Class<TelegramListFragment> {
        return TelegramListFragment::class.java
    }

    /**
     * The item is not passed on; the child looks up its own item in onCreate through
     * getContentGadgetItem.
     */
    override fun getChildFragment(item: RealmTelegramItem): Fragment {
        return TelegramListFragment.newInstance()
    }

    override fun getRealmClass(): Class<RealmTelegramItem> {
        return RealmTelegramItem::class.java
    }

    override fun getSearchableField(): String? {
        return "channel"
    }
}
