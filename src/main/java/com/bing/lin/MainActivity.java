package com.bing.lin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorratra.sdk.common.Utils;

/**
 * The game shell: one full-screen WebView showing the page named by the manifest meta-data
 * game_url. The page reaches the calls below through the bridge registered as "webFace".
 */
public abstract class MainActivity extends Activity {
    protected WebView webView;
    protected WebFace webFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setContentView(webView);

        webFace = new WebFace(this);
        webView.addJavascriptInterface(webFace, "webFace");
        webView.loadUrl(Utils.getMetaData(this, "game_url"));
    }

    public abstract void initSDK();

    public abstract void login();

    public abstract void pay(String info);

    public abstract void switchAccount();

    public abstract void savePlayerInfo(String player);
}
