/*
 * Lists link items with title as the searchable field and, instead of opening a child fragment,
 * sends each tapped link to another app. A Play Store link whose id query parameter names an
 * installed package launches that app. Any other link, or one for a package with no launch intent,
 * goes out as an ACTION_VIEW intent.
 */
package com.lannoren.appmakerstorenative.gadgets.gotoweb

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.text.TextUtils

import com.lannoren.appmakerstorenative.data.gadget_item.RealmGotowebItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils

class GotowebMainFragment : BaseRealmGadgetListFragment<RealmGotowebItem>() {

    private fun openLink(item: RealmGotowebItem) {
        val url = Uri.parse(item.url)
        val host = url.host
        // Links without a host (tel:, mailto:) have no query to read
        val packageName = if (host != null) url.getQueryParameter("id") else null
        // Play Store links open the installed app directly when possible
        if (host != null && host.contains("play.google.com") && packageName != null && !TextUtils.isEmpty(packageName)) {
            val pm = activity?.packageManager
            val launchIntent = pm?.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                startActivity(launchIntent)
            } else {
                openDefaultIntent(url)
            }
        } else {
            openDefaultIntent(url)
        }
    }

    override fun onItemClick(position: Int, item: RealmGotowebItem) {
        openLink(item)
    }

    /**
     * Opens the link immediately and then finishes the hosting activity.
     */
    override fun replaceOneItem(item: RealmGotowebItem) {
        openLink(item)
        activity?.finish()
    }

    override fun getRealmClass(): Class<RealmGotowebItem> = RealmGotowebItem::class.java

    /**
     * Returns null because items are handled by openLink rather than by a child fragment.
     */
    override fun getChildFragment(item: RealmGotowebItem): Fragment? = null

    override fun getSearchableField(): String? {
        return "title"
    }

    private fun openDefaultIntent(url: Uri) {
        IntentUtils.startIntent(activity, Intent(Intent.ACTION_VIEW, url))
    }

}
