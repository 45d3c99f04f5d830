/*
 * Shows one Flickr item's page in a WebView. onViewCreated gets the item through
 * getContentGadgetItem, puts its title in the action bar and loads its URL. If no item is found,
 * the page stays blank and the default title remains.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFlickrItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * Shows the Flickr page of the selected item (the base class finds it by parentId).
 */
class FlickrContentFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_links_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val item = getContentGadgetItem(RealmFlickrItem::class.java) ?: return
        ActionBarUtils.setTitle(activity, item.title)
        val webView = view.findViewById<WebView>(R.id.webView)
        // JavaScript is turned on so that script-driven pages render.
        webView.settings.javaScriptEnabled = true
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to another app.
        webView.webViewClient = WebViewClient()
        // A null URL leaves the WebView empty.
        item.url?.let { webView.loadUrl(it) }
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = FlickrContentFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
