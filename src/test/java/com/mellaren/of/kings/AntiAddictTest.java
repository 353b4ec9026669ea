/*
 * Robolectric tests of how the launched game answers anti-addiction notices sent to the YSDK
 * callback that COK keeps in its static ysdkcallback field. notice builds a notice of a given
 * type, and reports counts the "reportAntiAddictExecute" messages logged under YSDKApi, one for
 * each notice the game acted on. The tests expect type 1 to show a tip dialog, type 2 to show a
 * dialog whose OK quits the game, and type 3 to open the notice's url. They also expect
 * YSDKCallback.mAntiAddictExecuteState to stay true while a notice is being handled, so that
 * further notices are dropped.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 13: anti-addiction notices. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictTest {
    private static AntiAddictRet notice(int type, String title, String msg, String content, String url) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        // Every notice has the same rule family; only type, texts and url vary between tests.
        ret.ruleFamily = "xg_work_tip";
        ret.title = title;
        ret.msg = msg;
        ret.content = content;
        ret.url = url;
        return ret;
    }

    private static long reports() {
        return Game.logs("YSDKApi").stream().filter(m -> m.startsWith("reportAntiAddictExecute")).count();
    }

    @Test
    public void aTipIsShownUntilDismissedAndNoticesMeanwhileAreDropped() throws Exception {
        COK cok = Game.launchAgreed();
        YSDKCallback callback = ReflectionHelpers.getStaticField(COK.class, "ysdkcallback");
        callback.onTimeLimitNotify(notice(1, "休息提醒", "msg", "您今天已游戏1小时", null));
        Game.idle();
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("休息提醒", shadowOf(tip).getTitle());
        assertEquals("您今天已游戏1小时", shadowOf(tip).getMessage());
        assertEquals(1, reports());

        // While the tip is open the state is armed, so a type 2 and a type 3 notice neither
        // replace the dialog, open a page nor add a report.
        callback.onLoginLimitNotify(notice(2, "t", "m", null, null));
        callback.onLoginLimitNotify(notice(3, "t", "m", null, "https://game.example/limit"));
        Game.idle();
        assertEquals(tip, ShadowAlertDialog.getLatestDialog());
        assertEquals(null, shadowOf(cok).getNextStartedActivity());
        assertEquals(1, reports());

        Game.click(AlertDialog.BUTTON_POSITIVE);
        // Dismissing the tip with its positive button clears the state.
        assertFalse(YSDKCallback.mAntiAddictExecuteState);
        // msg stands in for a missing content, "null" for a missing title.
        callback.onLoginLimitNotify(notice(1, null, "请注意休息", "", null));
        Game.idle();
        tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("null", shadowOf(tip).getTitle());
        assertEquals("请注意休息", shadowOf(tip).getMessage());
        assertEquals(2, reports());
    }

    @Test
    public void typeTwoEndsTheGameAndPassingOrFailedNoticesShowNothing() throws Exception {
        Game.launchAgreed();
        YSDKCallback callback = ReflectionHelpers.getStaticField(COK.class, "ysdkcallback");
        AntiAddictRet failed = notice(1, "t", "m", null, null);
        // A notice with a nonzero ret and one of type 0 are both expected to be ignored: no report
        // and no armed state.
        failed.ret = 1;
        callback.onLoginLimitNotify(failed);
        callback.onLoginLimitNotify(notice(0, "t", "m", null, null));
        Game.idle();
        assertEquals(0, reports());
        assertFalse(YSDKCallback.mAntiAddictExecuteState);

        callback.onTimeLimitNotify(notice(2, "游戏时间已用完", "m", null, null));
        Game.idle();
        Game.click(AlertDialog.BUTTON_POSITIVE);
        // OK on the type 2 dialog is expected to call the engine's quitGame once and to tell YSDK
        // that the game ended.
        assertEquals(1, Game.engine("quitGame").size());
        assertTrue(Game.logs("YSDKApi").contains("setAntiAddictGameEnd"));
        assertFalse(YSDKCallback.mAntiAddictExecuteState);
        assertEquals(1, reports());
    }

    @Test
    public void typeThreeOpensTheUrlAndItsResultReArmsNotices() throws Exception {
        COK cok = Game.launchAgreed();
        YSDKCallback callback = ReflectionHelpers.getStaticField(COK.class, "ysdkcallback");
        callback.onLoginLimitNotify(notice(3, "t", "m", null, "https://game.example/limit"));
        // The type 3 notice opens its url at once, without idling the looper, as a VIEW intent
        // started for a result.
        IntentForResult opened = shadowOf(cok).getNextStartedActivityForResult();
        assertEquals(YSDKCallback.RC_TYPE_OPEN_URL, opened.requestCode);
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        assertEquals("https://game.example/limit", opened.intent.getDataString());
        assertTrue(YSDKCallback.mAntiAddictExecuteState);
        assertEquals(1, reports());
        // Delivering the opened page's result back to COK clears the state.
        shadowOf(cok).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertFalse(YSDKCallback.mAntiAddictExecuteState);

        // Without a url nothing opens, the notice is still reported, and notices stay armed.
        callback.onLoginLimitNotify(notice(3, "t", "m", null, null));
        assertEquals(null, shadowOf(cok).getNextStartedActivityForResult());
        assertEquals(2, reports());
        assertFalse(YSDKCallback.mAntiAddictExecuteState);

        // The login screen's result re-arms notices too, for that request code only.
        callback.onLoginLimitNotify(notice(3, "t", "m", null, "https://game.example/limit"));
        Activity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        // Request code 1 must leave the state armed, while RC_TYPE_OPEN_URL clears it; the assert
        // checks each against the code being sent.
        int[] codes = {1, YSDKCallback.RC_TYPE_OPEN_URL};
        for (int code : codes) {
            ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult", ClassParameter.from(int.class, code),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
            assertEquals(code != YSDKCallback.RC_TYPE_OPEN_URL, YSDKCallback.mAntiAddictExecuteState);
        }
    }
}
