package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ScreenCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * Sign-in answers at once with a logged-in record for the chosen platform; there is no billing
 * here, so every recharge answers unpaid. It keeps the listeners and the capturer that the app
 * registers, and logs the rest.
 */
public class YSDKApi {
    private static final String TAG = "YSDKApi";
    /**
     * How long a new login's tokens last, in seconds.
     */
    private static final long TOKEN_LIFETIME = 7200;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static UserListener userListener = null;
    private static BuglyListener buglyListener = null;
    private static AntiAddictListener antiAddictListener = null;
    private static ScreenCapturer screenCapturer = null;
    /**
     * The current login, null when logged out.
     */
    private static UserLoginRet record = null;

    public static void init() {
        Log.d(TAG, "init");
    }

    public static void init(boolean autoLogin) {
        Log.d(TAG, "init autoLogin=" + autoLogin);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(ScreenCapturer capturer) {
        screenCapturer = capturer;
    }

    public static boolean isVisitorState() {
        return false;
    }

    /**
     * Logs in to that platform, the same open id each time, with new tokens (and a pay token for
     * QQ), and tells the user listener on the main thread.
     */
    public static void login(ePlatform platform) {
        Log.d(TAG, "login " + platform);
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        ret.open_id = UUID.nameUUIDFromBytes(platform.name().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
        ret.pf = "desktop_m_" + platform.name().toLowerCase();
        ret.pf_key = randomKey();
        long expiration = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME;
        ret.token.add(new UserToken(UserToken.ACCESS, randomKey(), expiration));
        if (platform == ePlatform.QQ) {
            ret.token.add(new UserToken(UserToken.PAY, randomKey(), expiration));
        }
        record = ret;
        final UserLoginRet notice = new UserLoginRet();
        getLoginRecord(notice);
        final UserListener listener = userListener;
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnLoginNotify(notice);
                }
            });
        }
    }

    /**
     * A new random key of 32 hex digits, as the login's pf_key and tokens are.
     */
    private static String randomKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Fills ret with the current login; logged out, flag is -1 and platform is None.
     */
    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet current = record;
        if (current == null) {
            ret.flag = -1;
            ret.platform = ePlatform.None.val();
            return;
        }
        ret.flag = 0;
        ret.platform = current.platform;
        ret.open_id = current.open_id;
        ret.pf = current.pf;
        ret.pf_key = current.pf_key;
        ret.token.clear();
        ret.token.addAll(current.token);
    }

    public static void logout() {
        Log.d(TAG, "logout");
        record = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + "/" + resultCode);
    }

    /**
     * There is no billing here: the listener hears, on the main thread, that nothing was paid.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, final PayListener listener) {
        Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " icon=" + (resData == null ? 0 : resData.length) + " bytes ext=" + ysdkExt);
        final PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = -1;
        ret.msg = "unpaid";
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type=" + ret.type + " ruleFamily=" + ret.ruleFamily + " time=" + time);
    }

    public static void setAntiAddictGameEnd() {
        Log.d(TAG, "setAntiAddictGameEnd");
    }
}
