/*
 * Checks the flashes that broadcasts start. An incoming call blinks with the call lengths until
 * the call state goes idle, and each of six rules on its own keeps the call flash from starting. A
 * volume broadcast stops a flash started from the call dialog's test button. An SMS broadcast
 * blinks the stored number of times with the SMS lengths, also through the old Camera class below
 * API 23, where the camera must be released between blinks.
 */
package com.elririo.flashcolornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elririo.flashcolornero.activity.MainActivity;
import com.elririo.flashcolornero.alertcolor.MyFlashManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

public class ReceiversTest extends AppTest {

    /**
     * The permission and the broadcast come before RINGING, so whatever the app sets up on the
     * broadcast is in place to see the state change.
     */
    private void phoneRings() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        callState(TelephonyManager.CALL_STATE_RINGING);
    }

    /**
     * The shadow reports the new state to registered listeners; idle then runs what they posted to
     * the main thread.
     */
    private void callState(int state) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        idle();
    }

    @Test
    public void ringingBlinksWithTheCallLengthsUntilTheCallEnds() throws Exception {
        preferences.setCallOnLength(300);
        preferences.setCallOffLength(700);
        phoneRings();
        awaitBlinks(3);
        // The manager carries the call lengths set above, not the SMS ones.
        assertEquals(300, MyFlashManager.instance.getTime_on());
        assertEquals(700, MyFlashManager.instance.getTime_off());

        callState(TelephonyManager.CALL_STATE_IDLE);
        awaitFlashStopped();

        // Each call state also comes as a broadcast. The next call still blinks and stops.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        phoneRings();
        awaitBlinks(blinks.get() + 1);
        callState(TelephonyManager.CALL_STATE_IDLE);
        awaitFlashStopped();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // After two calls and an extra broadcast there is still one call-state registration, so
        // repeated broadcasts do not stack listeners.
        assertEquals("call-state listeners", 1, ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(telephony), "phoneStateRegistrations")).size());
    }

    @Test
    public void rulesKeepTheCallFlashOff() throws Exception {
        // Each entry breaks just one condition. A battery limit of 80 meets the sticky level of 80
        // %; a silent ringer is used with silent mode off; and a DND window starts and stops at
        // the current minute.
        Runnable[] rules = {
                () -> preferences.setFlashOnOff(false),
                () -> preferences.setCall(false),
                () -> preferences.setBattery(80),
                () -> preferences.setNormalMode(false),
                () -> {
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    preferences.setSilentMode(false);
                },
                () -> {
                    Calendar now = Calendar.getInstance();
                    int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
                    preferences.setDNDOnOff(true);
                    preferences.setDNDStartTime(time);
                    preferences.setDNDStopTime(time);
                },
        };
        // Each pass first restores a state in which a call would flash, then applies one rule, so
        // a failure names the rule that let the flash through.
        for (int i = 0; i < rules.length; i++) {
            preferences.setFlashOnOff(true);
            preferences.setCall(true);
            preferences.setBattery(0);
            preferences.setNormalMode(true);
            preferences.setDNDOnOff(false);
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            rules[i].run();
            phoneRings();
            // The instance is cleared only in setup, so any flash started by an earlier rule would
            // also fail here.
            assertNull("rule " + i + " let the flash start", MyFlashManager.instance);
            // Ends the call, so each pass starts from idle.
            callState(TelephonyManager.CALL_STATE_IDLE);
        }
        // No rule may produce even one blink.
        assertEquals(0, blinks.get());
    }

    @Test
    public void volumeKeyStopsAFlashOutOfNormalMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The call dialog's test button starts a flash that is not in normal mode, and this test
        // expects a volume change to stop it.
        main.findViewById(R.id.main_call_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_setting_bt_test).performClick();
        awaitBlinks(2);

        // The volume-changed action string, sent as a plain broadcast.
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        awaitFlashStopped();
    }

    /** Camera.open() as a phone has it: it fails while the camera is held and not released. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        static int opened;
        static Camera held;

        @Implementation
        protected static Camera open() {
            if (held != null) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            opened++;
            held = ShadowCamera.open();
            return held;
        }

        @Implementation
        protected void release() {
            held = null;
        }
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void smsBlinksWithTheOldCameraBelowApi23() throws Exception {
        // The static fields outlive a test, so they are reset here.
        ShadowHeldCamera.opened = 0;
        ShadowHeldCamera.held = null;
        // Forces the pre-API 23 path; the finally block puts the static back, since it would
        // otherwise leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            preferences.setTimes(2);
            context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
            idle();
            // Two opens can only succeed if the first blink released the camera before the second
            // opened it.
            await("two blinks ran", () -> ShadowHeldCamera.opened == 2 && !MyFlashManager.instance.isRunning());
            // The last blink must release the camera too.
            assertNull("the camera is still held", ShadowHeldCamera.held);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void smsBlinksTheStoredTimesWithTheSmsLengths() throws Exception {
        // With 100 ms on, 150 ms off and 4 times, the test ends quickly and the count is exact.
        preferences.setSMSOnLength(100);
        preferences.setSMSOffLength(150);
        preferences.setTimes(4);
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        awaitBlinks(4);
        awaitFlashStopped();
        assertEquals(4, blinks.get());
        assertEquals(100, MyFlashManager.instance.getTime_on());
        assertEquals(150, MyFlashManager.instance.getTime_off());

        // With the SMS switch off, the broadcast creates no manager and the blink count stays at
        // 4.
        preferences.setSMS(false);
        MyFlashManager.instance = null;
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        assertNull(MyFlashManager.instance);
        assertEquals(4, blinks.get());
    }
}
