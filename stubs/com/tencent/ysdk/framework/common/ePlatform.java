package com.tencent.ysdk.framework.common;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * The platforms that a user signs in with.
 */
public enum ePlatform {
    None(0), QQ(1), WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    /**
     * None for a value that no platform has.
     */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
