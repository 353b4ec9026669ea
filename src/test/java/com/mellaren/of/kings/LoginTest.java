/*
 * Robolectric tests that drive COK's login flow: doLogin's delayed start of GameLoginActivity,
 * reuse of a login that YSDKApi already holds, the login screen's terms and permission checks, the
 * back-key exit dialog, the handling of each login failure flag, and switching account. Each test
 * starts from Game.launchAgreed or Game.loggedIn. It then sets COK's static fields, such as
 * mLoginProccess, directly, because that state lives on the class and carries from one doLogin to
 * the next. keptLogin plants a YSDKApi login record while the user listener is detached, so COK
 * only sees that record when it asks for it. Waiting goes through Game.await and Game.idle because
 * YSDKApi posts its login notices to the main looper.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.tencent.tmgp.cokqq.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5, 6, 8, 9 and 12: login asked by the game, the login screen, the login result, switching account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Grants READ_PHONE_STATE to the shadow application. The login buttons and COK.login do no
     * login until this permission is granted, as the tests below check.
     */
    private static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Waits for the login screen to be started and returns how long that took, in ms. */
    private static long awaitLoginScreen(COK cok, long since) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. Polling until it is non-null
        // therefore also takes this start off the queue, so a later null check only sees later
        // starts.
        Game.await(() -> (started[0] = shadowOf(cok).getNextStartedActivity()) != null);
        assertEquals(GameLoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Counts from the caller's timestamp, taken just before doLogin. For example, asked at
        // 1000 and found at 2010 gives 1010 ms.
        return System.currentTimeMillis() - since;
    }

    /** Logs in with the stand-in, without telling COK, as a login that YSDK kept from an earlier launch. */
    private static void keptLogin(ePlatform platform) {
        // Saves the registered listener and clears it, so YSDKApi.login still sets the record but
        // finds no listener and posts no OnLoginNotify.
        Object listener = ReflectionHelpers.getStaticField(YSDKApi.class, "userListener");
        ReflectionHelpers.setStaticField(YSDKApi.class, "userListener", null);
        YSDKApi.login(platform);
        // Put back so that later logins notify COK again.
        ReflectionHelpers.setStaticField(YSDKApi.class, "userListener", listener);
    }

    @Test
    public void doLoginOpensTheLoginScreenAfterOneSecondFirstAndTwoLater() throws Exception {
        // Two back-to-back doLogin calls must start the screen only once, between about 950 and
        // 1900 ms after the first call; the bounds give the one-second delay slack for scheduling.
        COK cok = Game.launchAgreed();
        long asked = System.currentTimeMillis();
        COK.doLogin();
        COK.doLogin();
        long waited = awaitLoginScreen(cok, asked);
        assertTrue(waited + " ms", waited >= 950 && waited < 1900);
        // The second doLogin, made while the first was pending, queued no second start.
        assertEquals(null, shadowOf(cok).getNextStartedActivity());

        // Later ones, here after a wait for real-name certification that the player left, wait 2 s.
        cok.setWaitForRealNameCert(true);
        // mLoginProccess is static on COK. Zeroing it lets this doLogin start the flow again
        // instead of meeting the earlier one still marked as running.
        COK.mLoginProccess = 0;
        asked = System.currentTimeMillis();
        COK.doLogin();
        waited = awaitLoginScreen(cok, asked);
        // Only a lower bound is checked for the later delay.
        assertTrue(waited + " ms", waited >= 1950);
    }

    @Test
    public void keptLoginIsReusedWhileATokenIsValidAndTheEngineDoesNotAskForANewOne() throws Exception {
        COK cok = Game.launchAgreed();
        keptLogin(ePlatform.QQ);
        // "0" for E100083 means the engine does not ask for a new login, so the valid kept QQ
        // login should be reused with no screen.
        Native.nativeSetConfig("E100083", "0");
        COK.doLogin();
        Game.await(() -> Game.engine("nativeSetPlatformUID").size() == 1);
        assertEquals("[" + Game.record().open_id + "]", Game.engine("nativeSetPlatformUID").toString());
        assertEquals("[" + Game.record().getPayToken() + "]", Game.engine("nativeSetPlatformToken").toString());
        // Reuse leaves the process counter at 0, because no login screen was needed.
        assertEquals(0, COK.mLoginProccess);

        // Once logged in, doLogin only pushes the UID again.
        COK.doLogin();
        Game.await(() -> Game.engine("nativeSetPlatformUID").size() == 2);
        assertEquals(null, shadowOf(cok).getNextStartedActivity());

        // The engine asks for a new login ("1"), or every token has expired: the login screen.
        String[][] cases = {{"1", "valid"}, {"0", "expired"}};
        // Each case relaunches and plants a fresh kept login, so only the config value or the
        // token expiry differs between runs.
        for (String[] c : cases) {
            Game.launchAgreed();
            keptLogin(ePlatform.QQ);
            Native.nativeSetConfig("E100083", c[0]);
            if (c[1].equals("expired")) {
                UserLoginRet kept = ReflectionHelpers.getStaticField(YSDKApi.class, "record");
                for (UserToken token : kept.token) {
                    // Expiration is in seconds, as YSDKApi.login sets it. One second before now
                    // marks every kept token as expired.
                    token.expiration = System.currentTimeMillis() / 1000 - 1;
                }
            }
            COK.doLogin();
            // COK.act, because launchAgreed made a new activity and cok still points to the first
            // one.
            awaitLoginScreen((COK) COK.act, System.currentTimeMillis());
        }

        // One valid token is enough: a WeChat login has no pay token, and its access token counts.
        Game.launchAgreed();
        // YSDKApi.login gives a WX login only an ACCESS token, so this checks that the access
        // token alone is pushed as the platform token.
        keptLogin(ePlatform.WX);
        COK.doLogin();
        Game.await(() -> Game.engine("nativeSetPlatformToken").contains(Game.record().getAccessToken()));
    }

    @Test
    public void whileWaitingForRealNameCertificationTheScreenReopensOnceTheEngineSaysTrue() throws Exception {
        COK cok = Game.launchAgreed();
        cok.setWaitForRealNameCert(true);
        // While the game waits for real-name certification, TENCENT_RELOGIN_STATUS reads TRIGGER,
        // and the screen is held back.
        assertEquals("TRIGGER", Native.nativeGetConfig(COK.TENCENT_RELOGIN_STATUS));
        COK.doLogin();
        // 1200 ms is past the first-login delay. idle then runs any due tasks, and still no screen
        // may have started.
        Thread.sleep(1200);
        Game.idle();
        assertEquals(null, shadowOf(cok).getNextStartedActivity());
        // Once the engine reports TRUE, the next doLogin opens the screen within the first-login
        // bound of 1900 ms.
        Native.nativeSetConfig(COK.TENCENT_RELOGIN_STATUS, "TRUE");
        long asked = System.currentTimeMillis();
        COK.doLogin();
        assertTrue(awaitLoginScreen(cok, asked) < 1900);
    }

    @Test
    public void loginScreenNeedsTheTermsTickedAndThePhoneStatePermission() throws Exception {
        Game.launchAgreed();
        GameLoginActivity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        // With the terms box unticked, the QQ button only shows the please-check toast.
        screen.findViewById(R.id.btn_qq).performClick();
        Game.idle();
        assertEquals(screen.getString(R.string.yyb_please_check), ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.cb_term)).setChecked(true);
        screen.findViewById(R.id.btn_qq).performClick();
        Game.idle();
        // Ticked but without the permission, the click asks for READ_PHONE_STATE and no login
        // happens. The record still reads logged out, with flag -1 as getLoginRecord reports it.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(-1, Game.record().flag);

        grantPhoneState();
        // Pairs of button id and the platform value the record must then hold.
        int[][] buttons = {{R.id.btn_qq, 1}, {R.id.btn_weixin, 2}};
        for (int[] button : buttons) {
            // A new screen for each button, because a successful login finishes the screen it came
            // from.
            screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
            ((CheckBox) screen.findViewById(R.id.cb_term)).setChecked(true);
            screen.findViewById(button[0]).performClick();
            Game.idle();
            assertEquals(0, Game.record().flag);
            assertEquals(button[1], Game.record().platform);
            assertTrue("a login closes the screen", screen.isFinishing());
        }
    }

    @Test
    public void backOnTheLoginScreenAsksAndConfirmingEndsTheGameAndTheScreen() throws Exception {
        COK cok = Game.launchAgreed();
        GameLoginActivity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        // onKeyDown consumes MENU as well and returns true.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        // BACK shows a confirm dialog, whose message is checked word for word.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定退出吗？", shadowOf(ask).getMessage());
        // The negative button only closes the dialog; the screen stays.
        Game.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        // Marks a login as under way, to check that confirming the exit resets the counter to 0.
        COK.mLoginProccess = 1;
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Game.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, COK.mLoginProccess);
        // Confirming finishes both the game activity and the login screen.
        assertTrue(cok.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginByPlatformName() throws Exception {
        Game.launchAgreed();
        COK.login("wx");
        assertEquals("without the permission nothing happens", -1, Game.record().flag);
        grantPhoneState();
        // The empty name ends on platform 2, the same as "wx".
        String[][] cases = {{"wx", "2"}, {"qq", "1"}, {"", "2"}};
        for (String[] c : cases) {
            // YSDKApi.login sets the record at once, so the platform can be checked with no idle
            // or wait.
            COK.login(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), Game.record().platform);
        }
    }

    @Test
    public void successfulLoginReachesTheEngineRefreshesTheBalanceAndClosesTheScreen() throws Exception {
        COK cok = Game.launchAgreed();
        grantPhoneState();
        GameLoginActivity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        // The notice reaches COK through the user listener that was registered on agreeing, posted
        // to the main looper.
        YSDKApi.login(ePlatform.QQ);
        // Set before the await, so the balance refresh that follows the login reads 120.
        Game.server.account(Game.openId()).balance = 120;
        Game.await(() -> Game.engine("nativeSetConfig E100083").size() == 1);
        // Exactly one E100083 entry, with the value 0.
        assertEquals("[=0]", Game.engine("nativeSetConfig E100083").toString());
        assertEquals("[" + Game.openId() + "]", Game.engine("nativeSetPlatformUID").toString());
        assertEquals("[" + Game.record().getPayToken() + "]", Game.engine("nativeSetPlatformToken").toString());
        assertEquals(1, Game.engine("nativeEnableQueryHistoryPurchase").size());
        assertTrue(screen.isFinishing());
        // balance is a private static on COK, read by reflection once the refresh has arrived.
        Game.await(() -> ReflectionHelpers.<Integer>getStaticField(COK.class, "balance") == 120);
        assertFalse(COK.waitForRealNameCert);
    }

    @Test
    public void eachFailedLoginShowsItsMessageLogsOutAndStartsAgain() throws Exception {
        COK cok = Game.launchAgreed();
        // Each row holds a login flag, the toast it must show, and whether a kept login exists
        // first. Every row must end logged out, with the login restarted.
        Object[][] cases = {{1001, "您取消了登录", false}, {2002, "您取消了登录", false}, {2000, "请安装微信后重试", false},
                {1003, "您的网络状态不是很好，请检查后重试", true}, {1004, "请安装QQ后重试", true}, {1005, "请更新QQ版本后重试", true},
                {2001, "请更新微信版本后重试", true}, {2003, "您拒绝了微信授权，请在允许后重试", true},
                {1002, "登录失败，请重试", true}, {3000, "登录失败，请重试", true}, {9999, "登录失败，请重试", true}};
        for (Object[] c : cases) {
            if ((Boolean) c[2]) {
                // A kept record makes the logout visible: flag must go from 0 back to -1.
                keptLogin(ePlatform.QQ);
            }
            // Reset before each case, so the expected 1 shows that this failure restarted the
            // login.
            COK.mLoginProccess = 0;
            UserLoginRet failed = new UserLoginRet();
            failed.flag = (Integer) c[0];
            // OnLoginNotify is called directly on a new callback, without going through YSDKApi.
            new YSDKCallback(cok).OnLoginNotify(failed);
            Game.idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals("logged out after " + c[0], -1, Game.record().flag);
            assertEquals("login restarted after " + c[0], 1, COK.mLoginProccess);
        }

        // 3103: no real-name certification yet, so the flow waits instead of starting again.
        ReflectionHelpers.setStaticField(COK.class, "firstLogin", true);
        COK.mLoginProccess = 0;
        UserLoginRet uncertified = new UserLoginRet();
        uncertified.flag = 3103;
        new YSDKCallback(cok).OnLoginNotify(uncertified);
        Game.idle();
        assertEquals("您的账号没有进行实名认证，请实名认证后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(COK.waitForRealNameCert);
        // Waiting puts TENCENT_RELOGIN_STATUS at TRIGGER, the state that the real-name test above
        // starts from.
        assertEquals("TRIGGER", Native.nativeGetConfig(COK.TENCENT_RELOGIN_STATUS));

        // 3105: the account is switched.
        UserLoginRet switched = new UserLoginRet();
        switched.flag = 3105;
        new YSDKCallback(cok).OnLoginNotify(switched);
        // The same single SWITCH_PLATFORM_ACCOUNT notification that doSwitchAccount posts.
        assertEquals("[SWITCH_PLATFORM_ACCOUNT]", Game.engine("postNotification").toString());
        // 2100 ms outlasts the two-second later-login delay measured above.
        Thread.sleep(2100);
    }

    @Test
    public void switchAccountLogsOutAndTellsTheEngine() throws Exception {
        // Logged in on WX with a balance of 0 before the switch.
        COK cok = Game.loggedIn(ePlatform.WX, 0);
        cok.doSwitchAccount();
        assertEquals(-1, Game.record().flag);
        assertEquals(0, COK.mLoginProccess);
        assertEquals("[SWITCH_PLATFORM_ACCOUNT]", Game.engine("postNotification").toString());
        // The reset state makes the next doLogin a first login again.
        long asked = System.currentTimeMillis();
        COK.doLogin();
        assertTrue(awaitLoginScreen(cok, asked) < 1900);
    }
}
