/*
 * Shows one blog post in a WebView. The Realm record whose id equals parentId supplies the body,
 * an optional image and an optional comments snippet, which are filled into an HTML template from
 * assets and loaded under a base URL built from parentId. onViewCreated sets up the WebView
 * (JavaScript, popups, mixed content, third-party cookies) and a chrome client that drives the
 * progress bar, and only then calls initViews, so every setting is in place before content loads.
 * Pages that ask for a new window are handled by FacebookPopupChromeClient.
 */
package com.lannoren.appmakerstorenative.gadgets.blog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmBlogItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.AssetUtils
import com.lannoren.appmakerstorenative.utils.WebViewUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.ThemedProgressBar

import java.io.IOException
import java.lang.ref.WeakReference

class BlogContentFragment : BaseRealmGadgetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
      = inflater.inflate(R.layout.fragment_gadget_blog_content, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inner WebView of the CustomWebView is set up here, while initViews loads content
        // through the CustomWebView wrapper itself.
        val webView = view.findViewById<CustomWebView>(R.id.webViewComments).webView
        webView.settings.javaScriptEnabled = true
        webView.settings.setAppCacheEnabled(true)

        // Both flags are needed for window.open to reach onCreateWindow in the chrome client
        // below; without multiple-window support the request is not routed there.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)

        webView.webViewClient = WebViewUtils.OpenLinkExternalWebViewClient(activity)
        webView.webChromeClient = object : FacebookPopupChromeClient(
            this@BlogContentFragment.activity!!) {
            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                // The progress bar is hidden at 100 and otherwise shown with the current value, so
                // a progress of 40 shows the bar at 40; the bar is looked up again on every
                // callback.
                if(newProgress == 100)
                    this@BlogContentFragment.view!!.findViewById<ThemedProgressBar>(R.id.progressBar)?.visibility = View.GONE
                else {
                    this@BlogContentFragment.view!!.findViewById<ThemedProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    this@BlogContentFragment.view!!.findViewById<ThemedProgressBar>(R.id.progressBar)?.progress = newProgress
                }
            }
        }

        // mixedContentMode and setAcceptThirdPartyCookies exist only from API 21, so older devices
        // keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        initViews()
    }

    /**
     * The context is held weakly so the client does not keep the activity alive; if it has been
     * collected, onCreateWindow returns false and no window is created.
     */
    open class FacebookPopupChromeClient(context: Context) : WebChromeClient() {
        private val contextRef: WeakReference<Context> = WeakReference(context)

        // Shows pages that ask for a new window in a dialog with its own WebView
        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val context = contextRef.get()
            if(context != null) {
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView = inflater.inflate(R.layout.fragment_gadget_blog_dialog_popup, null)
                val popupWebView = popupView.findViewById<WebView>(R.id.webView)
                popupWebView.settings.saveFormData = false

                // The dialog's close button dismisses the popup.
                popupView.findViewById<ImageButton>(android.R.id.button1).setOnClickListener {
                    dialog.dismiss()
                }

                // Every link in the popup is loaded in the popup's own WebView by returning true
                // after loadUrl, so navigation stays inside the dialog.
                popupWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                        view.loadUrl(url)
                        return true
                    }
                }

                popupWebView.settings.javaScriptEnabled = true
                popupWebView.settings.javaScriptCanOpenWindowsAutomatically = true
                // When the popup page closes itself with window.close, the dialog is cancelled
                // along with it.
                popupWebView.webChromeClient = object : WebChromeClient() {
                    override fun onCloseWindow(window: WebView) {
                        dialog.cancel()
                        super.onCloseWindow(window)
                    }
                }
                dialog.setContentView(popupView)
                // The new WebView has to be handed back through the WebViewTransport in resultMsg,
                // and the message sent, for the parent WebView to link the requested window to
                // popupWebView; returning true reports that a window was created.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = popupWebView
                resultMsg.sendToTarget()
                dialog.show()
                return true
            }
            return false
        }

        override fun onCloseWindow(window: WebView) {
            super.onCloseWindow(window)
        }

        companion object
    }

    /**
     * If no item has id equal to parentId, nothing is loaded and the title is left unchanged.
     */
    private fun initViews() {
        val record = realm.where(RealmBlogItem::class.java).equalTo("id", parentId).findFirst()
        record?.let {
            val isCommentsAllowed = it.isCommentsAllowed
            val fullBody = it.getBody()
            val title = it.title
            val originalPhoto = it.originalPhoto

            // An IOException from either asset read skips loading the page, but the title below is
            // still set.
            try {
                val templateContentHtml = AssetUtils.readAssetToString(activity!!, "blog-item.html")
                val url = "http://blog.example/appm/YOUR_APP_ID/#blog-$parentId"
                // This stays empty when comments are not allowed, so the {comments} placeholder is
                // removed from the template.
                var commentsHtml = ""
                if (isCommentsAllowed) {
                    commentsHtml =
                        AssetUtils.readAssetToString(activity!!, "facebook-comments.html")
                            .replace("{url}", url)
                }

                // The photo URL is HTML-escaped before it goes into the src attribute; a null or
                // empty photo gives no img tag, and {image} becomes empty.
                val imgSrcHtml = if (TextUtils.isEmpty(originalPhoto)) "" else "<img alt=\"Post image\" src=\"${TextUtils.htmlEncode(originalPhoto)}\">"

                val webView = view!!.findViewById<CustomWebView>(R.id.webViewComments)
                // The same url is used as the base URL and inside the comments snippet, so
                // relative links and the page origin resolve against it; the body is inserted as
                // raw HTML, and a null body becomes empty.
                webView.loadDataWithBaseUrl(url, templateContentHtml
                    .replace("{text}", fullBody ?: "")
                    .replace("{image}", imgSrcHtml)
                    .replace("{comments}", commentsHtml))
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // The title is set whenever a record exists, even if building the page failed.
            ActionBarUtils.setTitle(activity, title)
        }
    }
}
