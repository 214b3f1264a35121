package com.elririo.flashcolornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elririo.flashcolornero.activity.FirstActivity;
import com.elririo.flashcolornero.activity.MAppActivity;
import com.elririo.flashcolornero.activity.MainActivity;
import com.elririo.flashcolornero.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensFirstActivityAfterItsTimerAndFinishes() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstActivityEntriesOpenTheirScreens() {
        assertEquals(MainActivity.class.getName(), openFromFirst(R.id.first_call_sms).getComponent().getClassName());
        assertEquals(MAppActivity.class.getName(), openFromFirst(R.id.first_apps).getComponent().getClassName());
    }

    static Intent openFromFirst(int entryId) {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(entryId).performClick();
        return shadowOf(first).getNextStartedActivity();
    }
}
