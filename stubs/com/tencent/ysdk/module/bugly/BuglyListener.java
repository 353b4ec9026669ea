package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * What the app adds to a crash report.
 */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
