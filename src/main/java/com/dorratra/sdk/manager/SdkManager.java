/*
 * Process-wide holder of one Activity reference. DraroRex.init sets it, and other code reads it
 * back through getInstance().getActivity().
 */
package com.dorratra.sdk.manager;

import android.app.Activity;

/**
 * Holds the game activity that DraroRex.init handed over.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    /**
     * Null until init runs; each later init replaces it.
     */
    private Activity activity;

    public static SdkManager getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
