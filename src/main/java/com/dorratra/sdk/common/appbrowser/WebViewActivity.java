/*
 * Full-screen activity that shows one URL in a WebView, started through either loadURL overload
 * with the URI and optional request headers as intent extras. onCreate builds the WebView and its
 * FrameLayout container, onResume reads the extras and loads the page on the first resume only,
 * and onDestroy flushes cookies and destroys the WebView. The WebView must exist before the load,
 * which holds because onCreate runs before onResume and its UI-thread post runs at once. An intent
 * without a usable URI ends the activity.
 */
package com.dorratra.sdk.common.appbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

    private static String TAG = "WebViewActivity";
    /**
     * Set once launchImpl has issued the load, so later resumes after a pause don't reload the
     * page.
     */
    private boolean urlLoaded;

    /**
     * Intent extra keys shared by loadURL and handleResumeIntent; both sides must use these
     * constants.
     */
    private static final String EXTRA_URI = "games.platform.sdk.util.WebViewController.EXTRA_URI";
    private static final String EXTRA_HEADERS = "games.platform.sdk.util.WebViewController.EXTRA_HEADERS";
    /**
     * Paths resolved under the app's data directory, the parent of getFilesDir(), and deleted on
     * each create.
     */
    private static final String SDK_WEBVIEW_SEED_PATH = "/sdk_webview" + "/variations_seed";
    private static final String SDK_WEBVIEW_SEED_NEW_PATH = "/sdk_webview" + "/variations_seed_new";

    private WebView webView;
    private FrameLayout layout = null;
    /**
     * Set to this activity in onCreate; the helper methods use it in place of this.
     */
    private Activity activity;

    /**
     * No headers extra is added, so the page later loads with a plain loadUrl.
     */
    public static void loadURL(Context context, Uri uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        context.startActivity(intent);
    }

    /**
     * The header bundle travels as an extra and comes back in handleResumeIntent as the headers
     * for launchImpl.
     */
    public static void loadURL(Context context, Uri uri, Bundle extraHeaders) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_HEADERS, extraHeaders);
        context.startActivity(intent);
    }

    /**
     * Runs before the WebView is created in initImpl; any exception is printed and creation goes
     * on.
     */
    private void clearChromeSeedCache() {
        try {
            File dirVariationsSeed = new File (activity.getFilesDir().getParentFile(), SDK_WEBVIEW_SEED_PATH);
            deleteFileIfExist(dirVariationsSeed);
            File dirVariationsSeedNew = new File (activity.getFilesDir().getParentFile(), SDK_WEBVIEW_SEED_NEW_PATH);
            deleteFileIfExist(dirVariationsSeedNew);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only regular files; a missing path or a directory returns false and is left as it
     * is.
     */
    private boolean deleteFileIfExist(File file) {
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Needs the webView and layout made by initImpl; it removes the view from its parent before
     * destroying it.
     */
    private void destroyImpl() {
        CookieManager.getInstance().flush();
        webView.stopLoading();
        layout.removeView(webView);
        webView.destroy();
        webView = null;
    }

    /**
     * Ends the activity when there are no extras or the URI is null or Uri.EMPTY; the headers
     * extra is optional and may be null.
     */
    private void handleResumeIntent(Intent intent) {
        Bundle intentExtra = intent.getExtras();
        if (intentExtra == null) {
            finish();
            return;
        }

        Uri uri = intentExtra.getParcelable(EXTRA_URI);
        Bundle extraHeaders = intentExtra.getBundle(EXTRA_HEADERS);
        if (uri == null || uri.equals(Uri.EMPTY)) {
            finish();
            return;
        }

        // From onResume this is already the UI thread, so launchImpl runs at once and urlLoaded is
        // set before onResume returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchImpl(uri, extraHeaders);
            }
        });
    }

    /**
     * Builds the WebView with the same settings as OverlayAppBrowser, except that
     * WebViewCustomClient always gets true here, then places it in a full-size FrameLayout added
     * on top of the content view.
     */
    private void initImpl() {
        clearChromeSeedCache();

        webView = new WebView(activity);

        try {
            String packageName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            // Remote debugging only for debuggable builds
            if ((pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // Process-wide switch that also applies to every other WebView in the app.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception ex) {
        }


        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        final WebViewDeepLinkHelper helper = new WebViewDeepLinkHelper(activity);
        webView.setWebViewClient(new WebViewCustomClient(helper, true));

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The null check creates the container once and reuses it after that.
        if (layout == null) {
            layout = new FrameLayout(activity);
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    }

    /**
     * Header bundle values are read with getString, so only String values reach the request as
     * header text.
     */
    private void launchImpl(Uri url, Bundle headers) {
        String urlStr = url.toString();
        Log.i(TAG, urlStr);
        if (headers == null)
            webView.loadUrl(urlStr);
        else {

            Map<String, String> childHeaders = new HashMap<>();
            for (String key : headers.keySet()) {
                childHeaders.put(key, headers.getString(key));
            }
            webView.loadUrl(urlStr, childHeaders);
        }
        // Marks the load as issued, not as finished.
        urlLoaded = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        urlLoaded = false;
        activity = this;

        // onCreate already runs on the UI thread, so initImpl runs immediately, before onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initImpl();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown runs immediately after super.onDestroy, since this is the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyImpl();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // getIntent() returns the intent that created the activity, because no later intent
        // replaces it here.
        if (!urlLoaded)
            handleResumeIntent(getIntent());
    }
}
