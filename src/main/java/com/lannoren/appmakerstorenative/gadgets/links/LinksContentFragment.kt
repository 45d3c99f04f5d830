/*
 * Builds a web page screen entirely from its arguments. newInstance packs the gadget and item ids,
 * title, URL and link flag into a Bundle. onCreateView inflates the layout, and onViewCreated
 * reads the arguments back. It puts the title on the action bar, turns on JavaScript and loads the
 * URL. The WebViewClient chosen from the flag decides where followed links go.
 */
package com.lannoren.appmakerstorenative.gadgets.links

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.WebViewUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * Shows a web page under its title. Links followed from the page open inside it, or outside the
 * app when ARG_OPEN_LINKS_INSIDE is false.
 */
class LinksContentFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_links_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments an empty Bundle is used: the title is null, the flag reads false, so
        // links go outside the app, and no page loads.
        val args = arguments ?: Bundle()
        ActionBarUtils.setTitle(activity, args.getString(ARG_TITLE))

        val webView = view.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps navigation in this WebView. Otherwise WebViewUtils' client,
        // given the activity, receives each followed link.
        webView.webViewClient = if (args.getBoolean(ARG_OPEN_LINKS_INSIDE)) WebViewClient()
                else WebViewUtils.OpenLinkExternalWebViewClient(activity)
        // A null URL leaves the WebView blank.
        args.getString(ARG_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_URL = "arg_url"
        private const val ARG_OPEN_LINKS_INSIDE = "arg_open_links_inside"

        fun newInstance(gadgetId: Long, itemId: Long, title: String?, url: String?, openLinksInside: Boolean): Fragment {
            val args = Bundle()
            // The two ids go under literal keys, while the other three keys are private constants
            // of this class.
            args.putLong("gadget_id", gadgetId)
            args.putLong("param_id", itemId)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_URL, url)
            args.putBoolean(ARG_OPEN_LINKS_INSIDE, openLinksInside)
            val fragment = LinksContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
