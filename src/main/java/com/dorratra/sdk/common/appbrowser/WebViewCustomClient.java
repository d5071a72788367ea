package com.dorratra.sdk.common.appbrowser;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http and https pages in the WebView; with isOpenBrowserFromUrl, hands links of any other
 * scheme to the deep-link helper.
 */
public class WebViewCustomClient extends WebViewClient {
    private final WebViewDeepLinkHelper helper;
    private final boolean isOpenBrowserFromUrl;

    public WebViewCustomClient(WebViewDeepLinkHelper helper, boolean isOpenBrowserFromUrl) {
        this.helper = helper;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || !isOpenBrowserFromUrl) {
            return false;
        }
        return helper.openDeepLink(uri);
    }
}
