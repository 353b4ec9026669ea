package com.mellaren.of.kings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.hcg.server.PayServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app from its launcher intent, runs the main looper while waiting for
 * the app's threads, and reads what the engine stand-in was given.
 */
final class Game {
    static PayServer server;
    private static HttpServer http;

    /**
     * Launches the app as a new install: COK's static state back as it is in a new process, no
     * YSDK login, and a new pay server stand-in where the cok.serverUrl setting points.
     */
    static COK launch() throws Exception {
        if (http != null) {
            http.stop(0);
        }
        server = new PayServer();
        http = server.start(URI.create(System.getProperty("cok.serverUrl")).getPort());
        ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParsePlugins"), "reset");
        ReflectionHelpers.callStaticMethod(COK.class, "stopTimer");
        for (String field : new String[]{"payItemData", "ret", "ysdkcallback"}) {
            ReflectionHelpers.setStaticField(COK.class, field, null);
        }
        for (String field : new String[]{"need_balance", "balance", "gen_balance", "save_amt", "timers", "mLoginProccess"}) {
            ReflectionHelpers.setStaticField(COK.class, field, 0);
        }
        ReflectionHelpers.setStaticField(COK.class, "firstLogin", true);
        ReflectionHelpers.setStaticField(COK.class, "paymentProcessing", false);
        ReflectionHelpers.setStaticField(COK.class, "userId", "");
        ReflectionHelpers.<Map<?, ?>>getStaticField(COK.class, "m_toBeConsumed").clear();
        COK.waitForRealNameCert = false;
        YSDKCallback.changeNoticeState(false);
        YSDKApi.logout();
        return (COK) Start.launch();
    }

    /** Launches the app and agrees to the privacy terms. */
    static COK launchAgreed() throws Exception {
        COK cok = launch();
        click(AlertDialog.BUTTON_POSITIVE);
        return cok;
    }

    /** Launches the app, agrees and logs in to the platform with that balance in game currency. */
    static COK loggedIn(ePlatform platform, int balance) throws Exception {
        COK cok = launchAgreed();
        YSDKApi.login(platform);
        server.account(openId()).balance = balance;
        await(() -> !engine("nativeSetPlatformUID").isEmpty() && ReflectionHelpers.<Integer>getStaticField(COK.class, "balance") == balance);
        return cok;
    }

    /** YSDK's current login record. */
    static UserLoginRet record() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    static String openId() {
        return record().open_id;
    }

    static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean holds;
        while (!(holds = idleAnd(condition)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", holds);
    }

    private static boolean idleAnd(BooleanSupplier condition) {
        idle();
        return condition.getAsBoolean();
    }

    /** What the engine stand-in was given through its method of that name, one entry a call. */
    static List<String> engine(String method) {
        List<String> calls = new ArrayList<>();
        for (String msg : logs("Native")) {
            if (msg.startsWith(method)) {
                calls.add(msg.substring(method.length()).trim());
            }
        }
        return calls;
    }

    /** Each message that was logged under tag. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
            messages.add(item.msg);
        }
        return messages;
    }
}
