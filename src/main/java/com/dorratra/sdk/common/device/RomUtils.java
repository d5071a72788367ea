/*
 * True only when Build.MANUFACTURER equals "samsung", ignoring case.
 */
package com.dorratra.sdk.common.device;

import android.os.Build;

public class RomUtils {
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
