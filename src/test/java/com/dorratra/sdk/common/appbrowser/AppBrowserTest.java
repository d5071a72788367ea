/*
 * Exercises WebViewActivity, the WebViewCustomClient and WebViewDeepLinkHelper pair, and
 * OverlayAppBrowser. Every browser is opened from a GameSdkActivity started before each test, and
 * Robolectric shadows record the started intents, shown dialogs, loaded URLs and headers.
 * Main-looper idling drives posted work and the overlay's delayed enabling of its close button.
 */
package com.dorratra.sdk.common.appbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorratra.sdk.R;
import com.game.sdk.GameSdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The in-app browsers, opened from the started game activity. */
@RunWith(RobolectricTestRunner.class)
public class AppBrowserTest {
    private static final Uri PAGE = Uri.parse("https://example.test/notice");
    private GameSdkActivity game;
    /**
     * Counts close callbacks; each overlay test expects exactly one.
     */
    private int closed;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        // Runs the work that start-up posted to the main looper, so no leftover task runs in the
        // middle of a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the captured intent targets WebViewActivity, then runs the activity through
     * create, start and resume with that same intent.
     */
    private ActivityController<WebViewActivity> startBrowser(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static FrameLayout frameOf(WebViewActivity activity) {
        // The content view's first child is the FrameLayout that holds the WebView.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webViewActivityLoadsTheUriOnceAndTearsDown() {
        WebViewActivity.loadURL(game, PAGE);
        ActivityController<WebViewActivity> controller = startBrowser(shadowOf(game).getNextStartedActivity());
        FrameLayout frame = frameOf(controller.get());
        WebView webView = (WebView) frame.getChildAt(0);
        assertEquals(PAGE.toString(), shadowOf(webView).getLastLoadedUrl());

        // A later navigation is still the last loaded URL after a full stop and restart, which
        // shows the activity loads its URI only once, at creation.
        webView.loadUrl("https://example.test/next");
        controller.pause().stop().restart().start().resume();
        assertEquals("https://example.test/next", shadowOf(webView).getLastLoadedUrl());

        controller.pause().stop().destroy();
        // Destroying the activity also destroys the WebView and removes it from its frame.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void webViewActivitySendsTheHeaders() {
        Bundle headers = new Bundle();
        headers.putString("X-Token", "t1");
        WebViewActivity.loadURL(game, PAGE, headers);
        WebViewActivity activity = startBrowser(shadowOf(game).getNextStartedActivity()).get();
        WebView webView = (WebView) frameOf(activity).getChildAt(0);
        assertEquals(PAGE.toString(), shadowOf(webView).getLastLoadedUrl());
        // The Bundle's string entries reach the WebView as extra HTTP headers on the first load.
        assertEquals(Collections.singletonMap("X-Token", "t1"), shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void webViewActivityWithoutAUriFinishes() {
        // Both a missing URI and Uri.EMPTY make the activity finish at once.
        assertTrue(startBrowser(new Intent(game, WebViewActivity.class)).get().isFinishing());
        WebViewActivity.loadURL(game, Uri.EMPTY);
        assertTrue(startBrowser(shadowOf(game).getNextStartedActivity()).get().isFinishing());
    }

    @Test
    public void clientKeepsWebPagesAndHandsOtherSchemesToTheHelper() {
        WebViewDeepLinkHelper helper = new WebViewDeepLinkHelper(game);
        WebView view = new WebView(game);
        WebViewCustomClient opening = new WebViewCustomClient(helper, true);
        // http and https return false, so the WebView loads them itself, and no activity is
        // started.
        assertFalse(opening.shouldOverrideUrlLoading(view, "https://example.test/a"));
        assertFalse(opening.shouldOverrideUrlLoading(view, "http://example.test/a"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // With opening enabled, a market link becomes an ACTION_VIEW intent carrying the same Uri,
        // and true is returned.
        assertTrue(opening.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=x"), opened.getData());

        // With opening disabled, even a non-web scheme stays in the WebView and no intent is sent.
        assertFalse(new WebViewCustomClient(helper, false).shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void overlayOpensOnDomLoadedAndClosesByItsButton() {
        OverlayAppBrowser browser = new OverlayAppBrowser(game, 3000, false, true, () -> closed++);
        browser.launchUrl(PAGE);
        // With these arguments, launchUrl shows no dialog until the page reports that its DOM has
        // loaded.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A fresh inner instance works too, so the callback acts on the outer browser and does not
        // depend on the object the WebView holds.
        browser.new OverlayWebViewJSInterface().domContentLoadedCallback();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.style.CustomDialogTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals(PAGE.toString(), shadowOf(webView).getLastLoadedUrl());
        Button back = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("返回游戏", back.getText().toString());
        // The close button starts disabled and the dialog cannot be cancelled, so the player
        // cannot leave at once.
        assertFalse(back.isEnabled());
        assertFalse(shadowOf(dialog).isCancelable());

        ((OverlayAppBrowser.OverlayWebViewJSInterface) shadowOf(webView).getJavascriptInterface("sdkOverlayWebView"))
                .domContentLoadedCallback();
        browser.launchUrl(Uri.parse("https://example.test/other"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // After 3000 ms of main-looper time, matching the 3000 given to the constructor, the
        // button is enabled and the dialog becomes cancellable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(back.isEnabled());
        assertTrue(shadowOf(dialog).isCancelable());

        // The click dismisses the dialog, destroys its WebView and calls the close callback once;
        // idle runs the posted part of that.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(1, closed);
    }

    @Test
    public void overlayWithoutDomWaitOpensOnceLoading() {
        // The three-argument constructor shows the dialog straight from launchUrl and registers no
        // "sdkOverlayWebView" interface.
        new OverlayAppBrowser(game, false, false).launchUrl(PAGE);
        WebView webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(PAGE.toString(), shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("sdkOverlayWebView"));

        Bundle headers = new Bundle();
        headers.putString("X-Token", "t1");
        // With a delay of 0, the headers Bundle still reaches the load.
        new OverlayAppBrowser(game, 0, false, false, () -> closed++).launchUrl(PAGE, headers);
        webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(Collections.singletonMap("X-Token", "t1"), shadowOf(webView).getLastAdditionalHttpHeaders());
        // Two separate overlays means two dialogs in total; the earlier one is not reused.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the latest overlay, destroys its WebView and calls only its own callback, so
        // the count is 1.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(1, closed);
    }
}
