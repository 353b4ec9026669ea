/*
 * Robolectric tests for the consent dialog that COK shows at launch. Its two links open their
 * pages, and the dialog comes back when the page returns. Agreeing sets up Parse and the YSDK
 * listeners and is remembered for the next launch. Declining finishes every open activity. An
 * observer on the LiveDataBus "onPrivacyAgreed" channel records each posted value, so the tests
 * can count consent events beside the engine's onPrivacyAccept entries.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dalrolio.chatservice.model.LiveDataBus;
import com.dalrolio.privacy.utils.PrivacyUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ShareApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 3 and 4: the privacy dialog at launch, agreeing and declining. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Values posted on the bus, in order.
     */
    private final List<Boolean> agreed = new ArrayList<>();
    /**
     * One stored instance, so removeObserver can find the exact observer that was added before.
     */
    private final Observer<Boolean> observer = agreed::add;
    private COK cok;

    private AlertDialog launchAndObserve() throws Exception {
        MutableLiveData<Boolean> bus = LiveDataBus.get().with("onPrivacyAgreed", Boolean.class);
        // Removing first stops a second launch in the same test from registering the observer
        // twice and doubling the entries.
        bus.removeObserver(observer);
        bus.observeForever(observer);
        agreed.clear();
        cok = Game.launch();
        // When no new dialog shows, this still returns the earlier one, which the agree test
        // relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchShowsTheDialogWhoseKeysOpenTheirPages() throws Exception {
        AlertDialog dialog = launchAndObserve();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议与隐私政策", shadowOf(dialog).getTitle());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("不同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        Spanned content = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        String[][] links = {{"《隐私政策》", "https://game.example/privacy.html"}, {"《用户协议》", "https://game.example/agreement.html"}};
        for (String[] link : links) {
            // Finds the link text, takes the clickable span over its first character, and checks
            // that the span covers exactly that text.
            int at = content.toString().indexOf(link[0]);
            ClickableSpan[] spans = content.getSpans(at, at + 1, ClickableSpan.class);
            assertEquals(link[0], content.subSequence(content.getSpanStart(spans[0]), content.getSpanEnd(spans[0])).toString());
            spans[0].onClick(null);
            // The page is started for a result, and returning from it brings the dialog back.
            Intent opened = shadowOf(cok).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
            assertFalse(dialog.isShowing());
            // Back from the page, through COK.onActivityResult, the dialog is there again.
            shadowOf(cok).receiveResult(opened, Activity.RESULT_CANCELED, null);
            assertTrue(dialog.isShowing());
        }
        // Opening the pages is not consent: nothing was posted.
        assertTrue(agreed.isEmpty());
    }

    @Test
    public void agreeSetsUpParseAndTheSdkAndIsNotAskedAgain() throws Exception {
        AlertDialog first = launchAndObserve();
        Game.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[true]", Game.engine("onPrivacyAccept").toString());
        assertEquals("[true]", agreed.toString());
        // ParsePlugins is reached by name and reflection to read the configured application id and
        // client key.
        Object parse = ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParsePlugins"), "get");
        assertEquals("cokqq", ReflectionHelpers.callInstanceMethod(parse, "applicationId"));
        assertEquals("cokqq-client", ReflectionHelpers.callInstanceMethod(parse, "clientKey"));
        // All three YSDK listeners must be a YSDKCallback.
        for (String listener : new String[]{"userListener", "buglyListener", "antiAddictListener"}) {
            assertTrue(ReflectionHelpers.getStaticField(YSDKApi.class, listener) instanceof YSDKCallback);
        }
        assertNotNull(ReflectionHelpers.getStaticField(YSDKApi.class, "screenCapturer"));
        assertNotNull(ReflectionHelpers.getField(ShareApi.getInstance(), "callBack"));

        // The next launch finds the consent recorded: no dialog, and the agree path runs at once.
        ReflectionHelpers.setStaticField(YSDKApi.class, "userListener", null);
        // The same dialog object means the relaunch showed no new dialog.
        assertEquals(first, launchAndObserve());
        Game.idle();
        // onPrivacyAccept is called again, but the bus holds still only one value: the agree path
        // runs without a new consent event.
        assertEquals("[true, true]", Game.engine("onPrivacyAccept").toString());
        assertEquals("[true]", agreed.toString());
        // The userListener cleared above is registered again.
        assertTrue(ReflectionHelpers.getStaticField(YSDKApi.class, "userListener") instanceof YSDKCallback);
    }

    @Test
    public void declineTellsTheEngineAndEndsEveryActivity() throws Exception {
        launchAndObserve();
        // A second activity is open, to check that declining ends it too.
        Activity login = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        Game.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[false]", Game.engine("onPrivacyAccept").toString());
        assertEquals("[false]", agreed.toString());
        assertTrue(cok.isFinishing());
        assertTrue(login.isFinishing());
        // No consent is saved.
        assertFalse(PrivacyUtil.getInstance().hasPrivacyAgreed(cok));
    }
}
