/*
 * Tests the terms screen that the login screen's link opens, and TermActivity.getString, which
 * reads a stream into text and ends every line with a line feed.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.tencent.tmgp.cokqq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Job 7: the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class TermTest {
    @Test
    public void theLoginScreensLinkShowsTheTermsWithLineBreaksScrolling() throws Exception {
        Game.launchAgreed();
        GameLoginActivity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        // The terms link starts TermActivity, which is then built from the very intent the click
        // sent.
        screen.findViewById(R.id.tv_term).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), opened.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(TermActivity.class, opened).setup().get().findViewById(R.id.textView3);
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith("用户协议\n\n一、总则\n本协议"));
        // No backslash-n sequence may remain as text; the line breaks must be real newlines.
        assertFalse(shown.contains("\\n"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    @Test
    public void getStringEndsEveryLineWithLf() {
        // CRLF becomes LF, a last line without a break gains one, text already ending in LF is
        // unchanged, and empty input gives empty output.
        String[][] cases = {{"第一行\r\n第二行", "第一行\n第二行\n"}, {"one\ntwo\n", "one\ntwo\n"}, {"", ""}};
        for (String[] c : cases) {
            assertEquals(c[1], TermActivity.getString(new ByteArrayInputStream(c[0].getBytes(StandardCharsets.UTF_8))));
        }
    }
}
