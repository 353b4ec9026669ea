package com.tencent.ysdk.module.share;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * It keeps the share callback that the app registers.
 */
public class ShareApi {
    private static final ShareApi instance = new ShareApi();
    private ShareCallBack callBack = null;

    public static ShareApi getInstance() {
        return instance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
    }
}
