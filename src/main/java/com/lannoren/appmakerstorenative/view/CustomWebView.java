/*
 * A frame that lazily creates its own `WebView` and shows HTML strings in it. Before loading, the
 * HTML is parsed with Jsoup and `<img>` styles are rewritten so that wide or unsized images shrink
 * to the view width. The inner view has JavaScript disabled and a transparent background. Any link
 * the page tries to open is sent to `IntentUtils` instead of being loaded in place.
 */
package com.lannoren.appmakerstorenative.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannoren.appmakerstorenative.utils.CustomAppVerifier;
import com.lannoren.appmakerstorenative.utils.IntentUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomWebView extends FrameLayout {

    private static final String LOG_TAG = "CustomWebView";

    public static final String MIME_TYPE = "text/html; charset=utf-8";
    public static final String ENCODING = "utf-8";

    /**
     * Created on the first `getWebView` call; both load methods go through that call, so it is
     * never null when used.
     */
    private WebView webView;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On first call, builds the `WebView` and moves this frame's padding onto it. The frame's own
     * padding is then zeroed so the inset is not applied twice.
     */
    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(getContext());
            addView(webView);
            webView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            setPadding(0, 0, 0, 0);
            init();
        }
        return webView;
    }

    private void init() {
        // In the layout editor the `WebView` is added but left unconfigured.
        if (isInEditMode()) {
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName(ENCODING);
        webSettings.setJavaScriptEnabled(false);
        // The client casts the context to `Activity`, so this view must be created with an
        // `Activity` context.
        webView.setWebViewClient(new OpenLinkExternalWebViewClient(getContext()));
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // A colour of 0 is fully transparent, so the frame's background shows through the page.
        webView.setBackgroundColor(0);
    }

    private class OpenLinkExternalWebViewClient extends WebViewClient {

        private final Context context;

        public OpenLinkExternalWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            IntentUtils.INSTANCE.openLink((Activity) context, url);
            // Returning true stops the `WebView` from navigating itself; only the external open
            // happens.
            return true;
        }
    }

    /**
     * Reads the integer between `attr` and the next `px`. For example, "width:300px" with "width:"
     * gives substring(6, 9) = "300", so the result is 300. A space, as in "width: 300px", makes
     * parsing fail. A missing attribute, a missing `px` or a non-integer all give 0.
     */
    private int extractAttrValue(String attr, String css) {
        int result = 0;
        try {
            int indexW = css.indexOf(attr);
            int indexAfterPx = css.indexOf("px", indexW);
            if (indexW >= 0 && indexAfterPx >= 0) {
                String width = css.substring(indexW + attr.length(), indexAfterPx);
                result = Integer.parseInt(width);
                Log.d(LOG_TAG, attr + " " + result);
            }
        } catch (NumberFormatException ignored) {
        } catch (IndexOutOfBoundsException ignored) {
        }
        return result;
    }

    public void loadData(String data) {
        // loadData would read '#' and '%' in the HTML as URL escapes, so the page goes in as is.
        getWebView().loadDataWithBaseURL(null, getContentWithFitImages(data), MIME_TYPE, ENCODING, null);
    }

    /**
     * A null source becomes an empty page. Otherwise the whole document is re-serialised, so Jsoup
     * may add `html`, `head` and `body` tags.
     */
    private String getContentWithFitImages(String source) {
        if (source == null) {
            return "";
        }

        Document doc = Jsoup.parse(source);
        // Overwrites any existing inline style on the body.
        if (CustomAppVerifier.INSTANCE.isSushiPanda()) {
            Elements body = doc.select("body");
            body.attr("style", "color: #ffffff");
        }
        Elements imgs = doc.select("img");
        for (Element img : imgs) {
            String css = img.attr("style");
            if (!TextUtils.isEmpty(css)) {
                String width = "width:";
                String height = "height:";
                int widthValue = extractAttrValue(width, css);
                int heightValue = extractAttrValue(height, css);

                /* If real image size (widthValue, heightValue) are not greater than screen size, don't change anything */
                if ((widthValue > 0) && (heightValue > 0)) {
                    int screenWidthDp = getContext().getResources().getConfiguration().screenWidthDp;
                    if (widthValue > screenWidthDp) {
                        setElementMatchParent(img);
                    }
                } else {
                    setElementMatchParent(img);
                }
            } else {
                setElementMatchParent(img);
            }
        }
        return doc.outerHtml();
    }

    private void setElementMatchParent(Element img) {
        // Replaces the whole style attribute, so any other inline styling on the image is lost.
        img.attr("style", "max-width:100%; height:auto");
    }

    public void loadDataWithBaseUrl(String baseUrl, String html) {
        // Relative links and image URLs in the HTML resolve against `baseUrl`.
        getWebView().loadDataWithBaseURL(baseUrl, getContentWithFitImages(html), "text/html", ENCODING, null);
    }
}
