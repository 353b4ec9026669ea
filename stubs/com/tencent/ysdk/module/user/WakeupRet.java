package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 */
public class WakeupRet {
}
