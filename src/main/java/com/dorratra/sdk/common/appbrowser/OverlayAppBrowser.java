/*
 * Loads a URL into a WebView and shows it in a dialog over the host activity, with a back-to-game
 * button that stays locked for showTimer milliseconds. launchUrl posts setWebViewClient to the UI
 * thread, which builds and configures the WebView and starts the load. It then either shows the
 * dialog at once or waits for the page to call the JavaScript bridge, which shows it. A shared
 * isLaunched flag lets only the first launchUrl call load anything, and isOverlayShowed lets the
 * dialog be built once. destroy, reached from the button or from cancelling the dialog, destroys
 * the WebView on the UI thread and notifies the optional close callback.
 */
package com.dorratra.sdk.common.appbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dorratra.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a URL in a WebView inside a dialog over the given activity. With isNeedDomContentLoaded the
 * dialog opens only once the page reports that its DOM has loaded, otherwise once the page is set
 * loading.
 */
public class OverlayAppBrowser implements SdkBrowser {

    static String TAG = "OverlayAppBrowser";

    private Activity activity;
    /**
     * Delay in milliseconds before the dialog becomes cancelable and its button is enabled; it
     * stays 0 with the three-argument constructor, which lifts the lock on the next pass of the UI
     * message loop.
     */
    private int showTimer = 0;
    /**
     * Passed unchanged to WebViewCustomClient; nothing else in this class reads it.
     */
    private boolean isOpenBrowserFromUrl = false;
    boolean isNeedDomContentLoaded = false;
    /**
     * Optional; it is null with the three-argument constructor, and closing then notifies nobody.
     */
    CloseCallback closeActionCallback = null;
    /**
     * Set by the first launchUrl call of either overload and never cleared in this class, so one
     * instance loads one URL.
     */
    boolean isLaunched = false;
    /**
     * Keeps showOverlay from building a second dialog if it is called again, for example when the
     * page calls the bridge more than once.
     */
    boolean isOverlayShowed = false;
    /**
     * Created in setWebViewClient and set to null on close; showOverlay puts it into the dialog,
     * so it must exist before the dialog is built.
     */
    private WebView webView;

    public OverlayAppBrowser(Activity activity, int showTimer, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded, CloseCallback closeActionCallback) {
        this.activity = activity;
        this.showTimer = showTimer;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
        this.isNeedDomContentLoaded = isNeedDomContentLoaded;
        this.closeActionCallback = closeActionCallback;
    }

    public OverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded) {
        this.activity = activity;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
        this.isNeedDomContentLoaded = isNeedDomContentLoaded;
        closeActionCallback = null;
    }

    @Override
    public void launchUrl(Uri uri) {
        if (!isLaunched) {
            isLaunched = true;
            String url = uri.toString();
            activity.runOnUiThread(() -> {
                setWebViewClient(url, null);
            });
        }
    }

    @Override
    public void launchUrl(Uri uri, Bundle bundle) {
        if (!isLaunched) {
            isLaunched = true;
            String url = uri.toString();
            activity.runOnUiThread(() -> {
                setWebViewClient(url, bundle);
            });
        }
    }

    /**
     * Teardown is posted to the UI thread because WebView methods must run there; on the UI
     * thread, as from the dialog listeners, runOnUiThread runs it at once, so the WebView is gone
     * before the callback fires.
     */
    private void closeOverlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Writes the page's cookies to persistent storage before the WebView goes away.
                CookieManager.getInstance().flush();
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
        });

        // Runs on the caller's thread, outside the posted runnable.
        if (closeActionCallback != null)
            closeActionCallback.onCallback();
    }

    /**
     * Runs on the UI thread via launchUrl. The bridge must be added before loadUrl, because a
     * JavaScript interface only becomes visible to the page on its next load. webView must also be
     * assigned before showOverlay hands it to the dialog.
     */
    final void setWebViewClient(String url, Bundle bundle) {
        webView = new WebView(activity);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // With isNeedDomContentLoaded the page opens the overlay by calling
        // sdkOverlayWebView.domContentLoadedCallback(); otherwise it opens below, once loading.
        if (isNeedDomContentLoaded) {
            webView.addJavascriptInterface(new OverlayWebViewJSInterface(), "sdkOverlayWebView");
        }

        final WebViewDeepLinkHelper helper = new WebViewDeepLinkHelper(activity);
        webView.setWebViewClient(new WebViewCustomClient(helper, isOpenBrowserFromUrl));
        if (bundle == null)
            webView.loadUrl(url);
        else {
            Map<String, String> headers = new HashMap<>();
            // Each value is read with getString, so a value that is not a String is sent as a null
            // header value.
            for (String key : bundle.keySet()) {
                headers.put(key, bundle.getString(key));
            }
            webView.loadUrl(url, headers);
        }
        webSetting();
        if (!isNeedDomContentLoaded) {
            showOverlay();
        }
    }

    final void showOverlay() {
        if (isOverlayShowed)
            return;
        else
            isOverlayShowed = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setView(webView);

        builder.setNeutralButton(activity.getString(R.string.xxsdk_dk_back_to_game), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Back to game; dismiss, as the cancel listener below would destroy twice
                destroy();
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back key or a touch outside, once the timer has made the dialog cancelable
                destroy();
            }
        });
        // show() must come before getButton, since the dialog's buttons exist only once it is
        // created; setCancelable(false) then holds back the back key and outside touches until the
        // timer fires.
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(false);

        // disable back button on dialog for a moment
        final Button backButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        backButton.setEnabled(false);

        // turn back button on dialog on
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with showTimer 3000 the dialog stays locked for three seconds after it
                // appears, and after that both the back key and the button close it through
                // destroy.
                dialog.setCancelable(true);
                backButton.setEnabled(true);
                backButton.setText(activity.getString(R.string.xxsdk_dk_back_to_game));
            }
        }, showTimer);
    }

    private void webSetting() {
        // If the package lookup throws, debugging stays at its default and the settings below
        // still apply.
        try {
            String packageName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            // Remote debugging only for debuggable builds
            if ((pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // This switch is process-wide, so it also affects every other WebView in the app.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception ex) {
        }

        WebSettings webSettings = webView.getSettings();
        // Zoom works by pinch only, since the on-screen controls are hidden; pages are laid out at
        // their viewport width and scaled to fit.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Needed for the sdkOverlayWebView bridge and the page's DOM-loaded call.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Lets page media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Database and DOM storage let pages keep data such as localStorage between loads.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Called by both dialog listeners and open to the caller; it only delegates to closeOverlay.
     */
    @Override
    public void destroy() {
        closeOverlay();
    }

    public class OverlayWebViewJSInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void domContentLoadedCallback() {
            Log.i(TAG, "onDomContentLoadedCallback");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOverlay();
                }
            });
        }
    }
}
