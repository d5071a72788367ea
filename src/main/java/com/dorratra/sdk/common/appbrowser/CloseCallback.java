package com.dorratra.sdk.common.appbrowser;

/**
 * Called when an in-app browser closes.
 */
public interface CloseCallback {
    void onCallback();
}
