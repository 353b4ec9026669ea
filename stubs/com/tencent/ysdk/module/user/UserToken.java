package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * A token of a login record; expiration is in seconds since the epoch.
 */
public class UserToken {
    public static final int ACCESS = 1;
    public static final int PAY = 3;

    public int type;
    public String value = "";
    public long expiration = 0;

    public UserToken(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
