package com.mellaren.of.kings;

import android.app.Application;

import com.dalrolio.chatservice.chatui.log.SDKLog;

/**
 * The channel's part of the application start. This channel sets up its SDKs only after the
 * privacy consent (see COK), so at start it has nothing to prepare.
 */
public class UtilCOKApplication {
    public static void onCreate(Application app) {
        SDKLog.d("Tencent_Application", "UtilCOKApplication.onCreate " + app.getPackageName());
    }
}
