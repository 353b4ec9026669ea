/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

public class SDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
