package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewUtils {

    /**
     * Opens the links the user follows in another app instead of the web view.
     */
    class OpenLinkExternalWebViewClient(private val activity: Activity?) : WebViewClient() {
        /**
         * Returning true stops the web view from loading any followed link itself. A null activity
         * is passed on unchanged.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            IntentUtils.openLink(activity, url)
            return true
        }
    }
}
