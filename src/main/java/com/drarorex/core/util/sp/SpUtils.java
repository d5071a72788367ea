/*
 * Opens a named SharedPreferences file in private mode from the given Context; the same name gives
 * the same preferences.
 */
package com.drarorex.core.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final SpUtils instance = new SpUtils();

    public static SpUtils getInstance() {
        return instance;
    }

    public SharedPreferences getSp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
