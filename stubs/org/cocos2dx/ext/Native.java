package org.cocos2dx.ext;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game engine's native bridge (JNI into the C++ engine), which can't be had here.
 * It keeps the config values set through it; every other call logs what it is given.
 */
public class Native {
    private static final String TAG = "Native";
    private static final Map<String, String> config = new ConcurrentHashMap<>();

    public static void nativeSetConfig(String key, String value) {
        Log.d(TAG, "nativeSetConfig " + key + "=" + value);
        config.put(key, value);
    }

    /**
     * "" for a key never set.
     */
    public static String nativeGetConfig(String key) {
        String value = config.get(key);
        return value == null ? "" : value;
    }

    public static void nativeEnableQueryHistoryPurchase() {
        Log.d(TAG, "nativeEnableQueryHistoryPurchase");
    }

    public static void nativeSetPlatformToken(String token, String secret) {
        Log.d(TAG, "nativeSetPlatformToken " + token + " " + secret);
    }

    public static void nativeSetPlatformUID(String uid) {
        Log.d(TAG, "nativeSetPlatformUID " + uid);
    }

    public static void nativeTencentPaymentSuccess(String orderId, String openId, String itemId) {
        Log.d(TAG, "nativeTencentPaymentSuccess " + orderId + " " + openId + " " + itemId);
    }

    public static void postNotification(String name) {
        Log.d(TAG, "postNotification " + name);
    }

    public static void quitGame() {
        Log.d(TAG, "quitGame");
    }

    public static void onPrivacyAccept(boolean accepted) {
        Log.d(TAG, "onPrivacyAccept " + accepted);
    }
}
