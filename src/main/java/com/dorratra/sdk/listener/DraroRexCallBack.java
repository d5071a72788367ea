package com.dorratra.sdk.listener;

/**
 * The one callback for every SDK answer, told apart by code.
 */
public interface DraroRexCallBack {
    void onResult(int code, String msg);
}
