/*
 * Starts GameSdkActivity through Robolectric and drives the bridge object the page gets, which is
 * registered on the WebView under "webFace". Results are checked through toasts, evaluated
 * JavaScript, reload counts and log entries. Each test calls start() first, since it builds the
 * activity and looks up the WebView and bridge that the other steps use. Bridge calls that post
 * work are followed by an idle of the main looper before anything is asserted. What reaches the
 * server is read from the last log entry under DRAROREX-SdkServer, which SdkServer writes for
 * every payment and role report.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bing.lin.WebFace;
import com.dorratra.sdk.DraroRex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app as the manifest starts it, and the page's calls through the bridge it registers. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkActivityTest {
    /**
     * These three fields are set by start() in each test.
     */
    private GameSdkActivity activity;
    private WebView webView;
    private WebFace page;

    /**
     * The WebView is the first child of the content view, and the bridge is its JavaScript
     * interface named webFace. The final idle runs what the start posted, such as the init toast.
     */
    private void start() {
        activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (WebFace) shadowOf(webView).getJavascriptInterface("webFace");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns an empty string when the server has logged nothing, so a missing call shows up as ""
     * rather than an exception.
     */
    private static String lastServerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DRAROREX-SdkServer");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /**
     * Builds order JSON in which only the money varies. userId 7 and serverId s3 reappear in the
     * sent role as roleId=7 and serverName=s3.
     */
    private static String payJson(String money) {
        return "{\"prop_name\":\"元宝\",\"orderno\":\"A1001\",\"money\":\"" + money + "\",\"userId\":\"7\","
                + "\"name\":\"hero\",\"level\":\"12\",\"serverId\":\"s3\"}";
    }

    @Test
    public void startShowsTheGamePageAndTheInitAnswer() {
        start();
        // Prints every log entry, the page URL and the toast to standard output; these lines don't
        // affect the result.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("toast: " + toast());
        assertEquals("http://localhost:8080/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("初始化成功", toast());
        // The first DraroRex log entry shows the game id and key read from the manifest at init.
        assertEquals("initWithApplication gameId=1001, gameKey=k7f3a9c2e",
                ShadowLog.getLogsForTag("DRAROREX-DraroRex").get(0).msg);
    }

    @Test
    public void startsWithoutGameIdInTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes game_id from the manifest metadata and reruns onCreate, so init reads the
        // changed metadata. Logs are cleared first so that entry 0 comes from this init, which
        // still succeeds with gameId 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("game_id");
        ShadowLog.clear();
        app.onCreate();
        start();
        assertEquals("初始化成功", toast());
        assertTrue(ShadowLog.getLogsForTag("DRAROREX-DraroRex").get(0).msg.contains("gameId=0,"));
    }

    @Test
    public void initSdkShowsTheToast() {
        start();
        page.initSDK();
        idle();
        assertEquals("sdkBackInit", toast());
    }

    @Test
    public void loginCallsThePageWithUidAndFreshToken() {
        start();
        page.login();
        idle();
        DraroRex sdk = DraroRex.getInstance();
        String token = sdk.getToken();
        // The page is called with login('uid#token#0'). Guest sign-in keeps one uid per device id
        // and makes a new token on every call, so a second login keeps the uid and changes the
        // token.
        assertEquals("login('" + sdk.getUid() + "#" + token + "#0')", shadowOf(webView).getLastEvaluatedJavascript());
        int uid = sdk.getUid();
        page.login();
        idle();
        assertEquals(uid, sdk.getUid());
        assertNotEquals(token, sdk.getToken());
        assertEquals("login('" + uid + "#" + sdk.getToken() + "#0')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void paySendsTheOrderAndShowsUnpaid() {
        start();
        page.pay(payJson("4.2"));
        idle();
        String sent = lastServerLog();
        // The price is money times 100 divided by 7, floored: 4.2 gives 420 / 7 = 60, so
        // price=60.0.
        assertTrue(sent, sent.contains("orderNumber=A1001, price=60.0, goodsName=元宝"));
        assertTrue(sent, sent.contains("serverId=s3, serverName=s3, roleId=7, roleName=hero, roleLvl=12"));
        // The server's pay returns false, so the toast shows the failed-payment text.
        assertEquals("支付失败", toast());
    }

    @Test
    public void payPriceIsMoneyTimesHundredBySevenFloored() {
        start();
        // Worked cases: 1 gives 100 / 7 = 14.28, floored to 14.0; 2.1 gives 210 / 7 = 30.0; 0.07
        // gives 7 / 7 = 1.0.
        String[][] cases = {{"1", "14.0"}, {"4.2", "60.0"}, {"2.1", "30.0"}, {"0.07", "1.0"}};
        for (String[] c : cases) {
            page.pay(payJson(c[0]));
            idle();
            assertTrue(c[0], lastServerLog().contains("price=" + c[1] + ","));
        }
    }

    @Test
    public void payWithAMissingKeyPaysNothing() {
        start();
        // A renamed level key, and then a non-numeric level, each stop the payment before the
        // server is called. The toast stays at the init text and initSDK still works afterwards,
        // so the bridge is left usable.
        page.pay(payJson("1").replace("\"level\"", "\"lvl\""));
        idle();
        assertEquals("", lastServerLog());
        page.pay(payJson("1").replace("\"12\"", "\"十二\""));
        idle();
        assertEquals("", lastServerLog());
        assertEquals("初始化成功", toast());
        page.initSDK();
        idle();
        assertEquals("sdkBackInit", toast());
    }

    @Test
    public void savePlayerInfoReportsEachEventWithTheRole() {
        start();
        String[] events = {"createRole", "enterGame", "levelUp"};
        for (int type = 0; type < 3; type++) {
            // dataType 0, 1 and 2 map to createRole, enterGame and levelUp, with role_level set to
            // 5 + type. No idle is needed, because the report reaches the server log within the
            // bridge call itself.
            page.savePlayerInfo("{\"dataType\":" + type + ",\"server_id\":\"1\",\"server_name\":\"哪吒\","
                    + "\"role_id\":\"100000\",\"role_name\":\"test1\",\"role_level\":\"" + (5 + type) + "\"}");
            String sent = lastServerLog();
            assertTrue(sent, sent.startsWith(events[type] + " uid="));
            assertTrue(sent, sent.contains("serverId=1, serverName=哪吒, roleId=100000, roleName=test1, roleLvl=" + (5 + type)));
        }
        ShadowLog.clear();
        // Logs are cleared first so that "" means this call sent nothing. Missing keys, or a
        // non-numeric level, send no report and do not finish the activity.
        page.savePlayerInfo("{\"dataType\":1,\"server_id\":\"1\"}");
        assertEquals("", lastServerLog());
        page.savePlayerInfo("{\"dataType\":1,\"server_id\":\"1\",\"server_name\":\"s\",\"role_id\":\"1\","
                + "\"role_name\":\"a\",\"role_level\":\"五\"}");
        assertEquals("", lastServerLog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchAccountFromThePageReloads() {
        start();
        page.switchAccount();
        idle();
        assertEquals("sdkBackSwitchAccount", toast());
        // A switch started from the page is expected to reload the WebView exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void sdkLogoutForgetsTheSessionAndReloads() {
        start();
        page.login();
        idle();
        // Logout is driven from the SDK side, after a login so there is a session to drop. It
        // shows the logout toast, reloads once, and leaves the token null and the uid 0.
        DraroRex.getInstance().logout();
        idle();
        assertEquals("用户退出登录", toast());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertNull(DraroRex.getInstance().getToken());
        assertEquals(0, DraroRex.getInstance().getUid());
    }

    @Test
    public void sdkSwitchAccountReloads() {
        start();
        page.login();
        idle();
        // A switch driven from the SDK side reloads once and clears the token, as logout does.
        DraroRex.getInstance().switchAccount();
        idle();
        assertEquals("sdkBackSwitchAccount", toast());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertNull(DraroRex.getInstance().getToken());
    }
}
