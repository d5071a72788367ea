/*
 * Writes debug logs through BGLogger, always under the tag "SDK".
 */
package com.dorratra.sdk.common;

import com.drarorex.core.util.log.BGLogger;

public class Logger {
    private static final String TAG = "SDK";

    public static void showLogD(String msg) {
        BGLogger.d(TAG, msg);
    }
}
