/*
 * Base for the Robolectric tests. Before each test it clears the static singletons and the
 * listener flag, adds a camera "0" with a torch whose switches to on are counted in blinks, and
 * posts a sticky battery broadcast. After each test it stops any flash and waits until no thread
 * is still running MyFlashManager code. Subclasses open screens through the home screen's entries
 * with openFromHome, and they poll for the results of background flash threads with await,
 * awaitBlinks and awaitFlashStopped, each of which gives up after five seconds.
 */
package com.elririo.flashcolornero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.elririo.flashcolornero.activity.FirstActivity;
import com.elririo.flashcolornero.alertcolor.MyFlashManager;
import com.elririo.flashcolornero.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * A phone as the app finds it: a camera with a torch, a battery at 80 %, and the app's static
 * singletons cleared, since Robolectric gives each test a new Application but keeps the classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application context;
    protected SharePreferenceUtils preferences;
    protected CameraManager cameraManager;
    /** How many times the torch has been switched on. */
    protected final AtomicInteger blinks = new AtomicInteger();

    @Before
    public void setUpPhone() throws Exception {
        // The field is private static, so reflection clears it; the next getInstance then builds a
        // fresh object over this test's Application.
        Field singleton = SharePreferenceUtils.class.getDeclaredField("sharePreferenceUtils");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Cleared so that a null check in a test sees only flashes started during that test.
        MyFlashManager.instance = null;
        NotificationService3.isActive = false;

        context = RuntimeEnvironment.getApplication();
        preferences = SharePreferenceUtils.getInstance(context);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The torch starts off, so the count holds only the switches to on that the app itself
        // makes.
        cameraManager.setTorchMode("0", false);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Only off-to-on changes count, so each blink adds exactly one.
                if (enabled) {
                    blinks.incrementAndGet();
                }
            }
        }, null);
        // Level 40 over scale 50 gives the 80 % named above; because the intent is sticky, a later
        // registration for battery changes gets it at once.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @After
    public void stopFlash() throws InterruptedException {
        // Only needed when a flash manager was created during the test.
        if (MyFlashManager.instance != null) {
            MyFlashManager.instance.stop();
            awaitFlashStopped();
        }
        // A stopped loop still ends its current blink; let it end before the phone goes away.
        await("the flash threads ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(MyFlashManager.class.getName()))));
    }

    /** Opens the screen that an entry of the home screen starts, with the intent it starts. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> openFromHome(int entryId) throws ClassNotFoundException {
        // Builds the home screen, taps the entry, reads back the intent it started and builds that
        // activity with it, so the screen is reached the same way a user reaches it.
        Activity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(entryId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every millisecond for up to five seconds; the assert fails the test with the
        // message once time runs out.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    protected void awaitBlinks(int count) throws InterruptedException {
        await("the torch blinked " + count + " times", () -> blinks.get() >= count);
    }

    protected void awaitFlashStopped() throws InterruptedException {
        // Waits for both conditions, since the loop can report that it has stopped before the
        // torch has been switched off.
        await("the flash stopped", () -> !MyFlashManager.instance.isRunning() && !shadowOf(cameraManager).getTorchMode("0"));
    }
}
