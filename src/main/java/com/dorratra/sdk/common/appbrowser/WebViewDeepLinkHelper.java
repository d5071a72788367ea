package com.dorratra.sdk.common.appbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens links that a WebView can't show (market://, intent schemes of other apps) in the app that
 * handles them.
 */
public class WebViewDeepLinkHelper {
    private static final String TAG = "WebViewDeepLinkHelper";
    private final Activity activity;

    public WebViewDeepLinkHelper(Activity activity) {
        this.activity = activity;
    }

    /** Returns false when no app handles the link. */
    public boolean openDeepLink(Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + uri);
            return false;
        }
    }
}
