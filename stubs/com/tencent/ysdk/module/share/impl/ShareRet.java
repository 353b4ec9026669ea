package com.tencent.ysdk.module.share.impl;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * The result of a share: where it went, its code and message, and the app's own extInfo.
 */
public class ShareRet {
    public enum ShareType {
        QQFriend, QZone, WXFriend, WXTimeline
    }

    public ShareType shareType;
    public int retCode = 0;
    public String retMsg = "";
    public String extInfo = "";
}
