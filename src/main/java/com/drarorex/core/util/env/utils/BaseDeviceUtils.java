package com.drarorex.core.util.env.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaseDeviceUtils {
    /** The package's first install time, 0 when the package can't be read. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
