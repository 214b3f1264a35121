/*
 * Launches the app in Robolectric through its package's launch intent, prints the first screen's
 * title and visible texts, then advances the main looper three seconds and prints the activity
 * that screen started. show turns an intent into a running activity and hands its window's view
 * tree to printTexts, which walks it depth first. show returns the first activity so that its
 * shadow can later report what it started.
 */
package com.elririo.flashcolornero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, as a user would from the launcher, and prints each
 * screen it shows. Not part of the test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = show(launch);

        // Idling runs the main looper's delayed posts; StartTest shows the splash screen's start
        // fires at 3000 ms, so three seconds is just enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // show needs a non-null intent, so the first screen must have started another activity
        // within the idle period.
        show(shadowOf(splash).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        // Class.forName returns Class<?>, hence the unchecked cast, and throws
        // ClassNotFoundException if the component's class is not on the classpath.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume to visible, so isShown can be
        // true for its views.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        // Buttons are TextViews too, so their labels print; isShown also requires every ancestor
        // to be visible.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
