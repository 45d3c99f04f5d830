/*
 * Feeds an RSS list with the channel title and feed address of the Telegram gadget item picked for
 * this screen.
 */
package com.lannoren.appmakerstorenative.gadgets.telegram

import android.os.Bundle

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTelegramItem
import com.lannoren.appmakerstorenative.fragments.rss.RssListFragment

class TelegramListFragment : RssListFragment() {
    var telegramItem: RealmTelegramItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = getContentGadgetItem(RealmTelegramItem::class.java)
        // copyFromRealm makes an unmanaged copy, so the title and URL stay readable without the
        // Realm instance; a missing or invalid item leaves telegramItem null, and both getters
        // then return null.
        telegramItem = if (item != null && item.isValid) {
            realm.copyFromRealm(item)
        } else {
            null
        }
    }

    override fun getRssTitle(): String? {
        return telegramItem?.channel
    }

    override fun getRssUrl(): String? {
        return telegramItem?.url
    }

    companion object {
        fun newInstance(): TelegramListFragment {
            val args = Bundle()
            val fragment = TelegramListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
