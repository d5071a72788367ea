package com.bing.lin;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The page's bridge: hands each page call to the activity's method of the same name, and calls
 * the page's JavaScript back.
 */
public class WebFace {
    private final MainActivity activity;

    public WebFace(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void initSDK() {
        activity.initSDK();
    }

    @JavascriptInterface
    public void login() {
        activity.login();
    }

    @JavascriptInterface
    public void pay(String info) {
        activity.pay(info);
    }

    @JavascriptInterface
    public void switchAccount() {
        activity.switchAccount();
    }

    @JavascriptInterface
    public void savePlayerInfo(String player) {
        activity.savePlayerInfo(player);
    }

    @JavascriptInterface
    public void showToast(final String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    /** Calls the page's function with arg as a string, for example login('1#abc#0'). */
    public void callJs(final String function, final String arg) {
        activity.runOnUiThread(() -> activity.webView.evaluateJavascript(function + "('" + arg + "')", null));
    }
}
