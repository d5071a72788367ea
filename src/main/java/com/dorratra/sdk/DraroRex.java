/*
 * Starts the SDK and keeps its guest session. initWithApplication stores the game id, key and
 * Application, records the package name in EnvPool and starts the sensor readings. init stores the
 * activity in SdkManager. login, pay, logout and switchAccount each end in report, which hands a
 * code and message to the registered callback through the main looper. uid and token, filled by
 * login and cleared by forgetSession, are the session that pay and the role reports send to
 * SdkServer.
 */
package com.dorratra.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dorratra.sdk.listener.DraroRexCallBack;
import com.dorratra.sdk.manager.SdkManager;
import com.dorratra.sdk.model.PaymentData;
import com.dorratra.sdk.model.XStatInfo;
import com.dorratra.sdk.server.SdkServer;
import com.drarorex.core.util.env.pool.EnvPool;
import com.drarorex.core.util.env.sensors.SensorDataManager;
import com.drarorex.core.util.env.utils.SysDeviceUtils;
import com.drarorex.core.util.log.BGLogger;

/**
 * The SDK's entry. Every answer reaches the one global callback on the main thread, told apart by
 * code: 80000 init, 10000 login, 2000/2001 paid/not paid, 6000 logout, 7000 switch account.
 */
public class DraroRex {
    private static final String TAG = "DraroRex";
    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object and
     * its session.
     */
    private static final DraroRex instance = new DraroRex();

    private final SdkServer server = new SdkServer();
    private Application application;
    private int gameId;
    private String gameKey;
    private DraroRexCallBack callBack;
    /**
     * Stays 0, with token null, until login succeeds, and goes back to that after logout or
     * switchAccount. A payment or role report sent in that state carries uid 0.
     */
    private int uid;
    private String token;

    public static DraroRex getInstance() {
        return instance;
    }

    /**
     * Must run before login, which reads the stored Application to get the install-time value sent
     * with the guest sign-in.
     */
    public void initWithApplication(Application application, int gameId, String gameKey) {
        this.application = application;
        this.gameId = gameId;
        this.gameKey = gameKey;
        EnvPool.getInstance().putStringEnv("app_package_name", application.getPackageName());
        SensorDataManager.getInstance().start(application);
        BGLogger.i(TAG, "initWithApplication gameId=" + gameId + ", gameKey=" + gameKey);
    }

    /** The callback is registered right after this call, so the answer is posted. */
    public void init(Activity activity) {
        // Kept in SdkManager so that code without an Activity reference can still reach the game
        // activity.
        SdkManager.getInstance().setActivity(activity);
        report(80000, "init");
    }

    public void registerGlobalCallBack(DraroRexCallBack callBack) {
        this.callBack = callBack;
    }

    public void login() {
        // The sign-in runs on the calling thread, and its account is read right away, so uid and
        // token are set before the login code is reported.
        SdkServer.Account account = server.guestSignIn(gameId, SysDeviceUtils.getInstallationTimeRand(application));
        uid = account.uid;
        token = account.token;
        report(10000, "login");
    }

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void pay(PaymentData paymentData, XStatInfo statInfo) {
        // The server's boolean answer picks the code, for example true gives 2000 "paid" and false
        // gives 2001 "not paid".
        boolean paid = server.pay(uid, paymentData, statInfo);
        report(paid ? 2000 : 2001, paid ? "paid" : "not paid");
    }

    public void createRole(XStatInfo statInfo) {
        // The three role reports differ only in the event name they pass along with the current
        // uid.
        server.reportRole("createRole", uid, statInfo);
    }

    public void enterGame(XStatInfo statInfo) {
        server.reportRole("enterGame", uid, statInfo);
    }

    public void levelUp(XStatInfo statInfo) {
        server.reportRole("levelUp", uid, statInfo);
    }

    /** The user centre's logout: forgets the session. */
    public void logout() {
        forgetSession();
        report(6000, "logout");
    }

    /** The user centre's switch account: forgets the session so the game signs in again. */
    public void switchAccount() {
        forgetSession();
        report(7000, "switch account");
    }

    private void forgetSession() {
        uid = 0;
        token = null;
    }

    /**
     * The log line is written at once. The callback field is read only when the posted task runs
     * on the main thread, so a callback registered just after the call still gets the answer. If
     * no callback is set by then, the answer is dropped.
     */
    private void report(final int code, final String msg) {
        BGLogger.i(TAG, "onResult code=" + code + ", msg=" + msg);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack != null) {
                callBack.onResult(code, msg);
            }
        });
    }
}
