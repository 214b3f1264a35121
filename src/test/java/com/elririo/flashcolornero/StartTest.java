/*
 * Checks the launch path: Splash opens FirstActivity after exactly 3000 ms and finishes itself,
 * and the home screen's entries open their screens through openFromHome from AppTest.
 */
package com.elririo.flashcolornero;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elririo.flashcolornero.activity.FirstActivity;
import com.elririo.flashcolornero.activity.MAppActivity;
import com.elririo.flashcolornero.activity.MainActivity;
import com.elririo.flashcolornero.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeAfterItsTimerAndFinishes() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // At 2900 ms nothing has started yet; the next 100 ms brings the total to 3000, when the
        // start must fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity consumes the intent it returns, so the second call checks that no
        // further activity followed.
        assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull("the interstitial stand-in never loads, so nothing more shows", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        // Each home entry id must open its own activity class; instanceof checks the type of the
        // started activity.
        assertTrue(openFromHome(R.id.first_call_sms).get() instanceof MainActivity);
        assertTrue(openFromHome(R.id.first_apps).get() instanceof MAppActivity);
    }
}
