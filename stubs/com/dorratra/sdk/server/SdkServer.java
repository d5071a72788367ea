/*
 * Stand-in for the SDK's server, which can't be had here. It lives in this process: sign-in gives
 * each device a guest account (the same uid every time) with a fresh token, payment always answers
 * unpaid, and role reports are only logged. Only what DraroRex calls.
 */
package com.dorratra.sdk.server;

import com.dorratra.sdk.model.PaymentData;
import com.dorratra.sdk.model.XStatInfo;
import com.drarorex.core.util.log.BGLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    private static final String TAG = "SdkServer";
    private static final int FIRST_UID = 100001;

    private final Map<String, Integer> guestUids = new HashMap<>();

    public static class Account {
        public final int uid;
        public final String token;

        Account(int uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    public synchronized Account guestSignIn(int gameId, String deviceId) {
        Integer uid = guestUids.get(deviceId);
        if (uid == null) {
            uid = FIRST_UID + guestUids.size();
            guestUids.put(deviceId, uid);
        }
        BGLogger.i(TAG, "guestSignIn gameId=" + gameId + ", uid=" + uid);
        return new Account(uid, UUID.randomUUID().toString().replace("-", ""));
    }

    public boolean pay(int uid, PaymentData order, XStatInfo role) {
        BGLogger.i(TAG, "pay uid=" + uid + ", order: " + order + ", role: " + role + " -> unpaid");
        return false;
    }

    public void reportRole(String event, int uid, XStatInfo role) {
        BGLogger.i(TAG, event + " uid=" + uid + ", role: " + role);
    }
}
