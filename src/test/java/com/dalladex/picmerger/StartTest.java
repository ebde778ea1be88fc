/*
 * Checks that the splash screen, launched as the launcher would launch it, starts MainNewActivity
 * only after about three seconds of looper time and then finishes itself.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    @Test
    public void splashHandsOverToTheMainScreenAfterTheAdAnswersNoFill() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At 2900 ms nothing has started yet; another 200 ms brings the handover.
        idle(2900);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        idle(200);
        follow(splash, MainNewActivity.class);
        assertTrue(splash.isFinishing());
    }
}
