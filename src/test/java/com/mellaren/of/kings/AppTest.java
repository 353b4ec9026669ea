/*
 * Checks that the launched app runs COKApplication and reads the Parse app id at start. It also
 * checks that exitApp finishes every activity still alive but leaves a destroyed one alone.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.hcg.IF.UtilApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the application's start and exit. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void exitAppFinishesEveryLiveActivity() throws Exception {
        COK cok = Game.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof COKApplication);
        assertEquals("cokqq", UtilApplication.parseAppId);
        Activity screen = Robolectric.buildActivity(GameLoginActivity.class).setup().get();
        ActivityController<TermActivity> closed = Robolectric.buildActivity(TermActivity.class).setup();
        // Taking TermActivity through to destroy before exitApp is what lets the last assert tell
        // a tracked activity from an untracked one.
        closed.pause().stop().destroy();
        COKApplication.exitApp();
        assertTrue(cok.isFinishing());
        assertTrue(screen.isFinishing());
        assertFalse("a destroyed activity is no longer tracked", closed.get().isFinishing());
    }
}
