package com.elririo.flashcolornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.elririo.flashcolornero.activity.MainActivity;
import com.elririo.flashcolornero.alertcolor.MyFlashManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ReceiversTest extends AppTest {

    private void phoneRings() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        callState(TelephonyManager.CALL_STATE_RINGING);
    }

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
        assertEquals(300, MyFlashManager.instance.getTime_on());
        assertEquals(700, MyFlashManager.instance.getTime_off());

        callState(TelephonyManager.CALL_STATE_IDLE);
        awaitFlashStopped();
    }

    @Test
    public void rulesKeepTheCallFlashOff() throws Exception {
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
        for (int i = 0; i < rules.length; i++) {
            preferences.setFlashOnOff(true);
            preferences.setCall(true);
            preferences.setBattery(0);
            preferences.setNormalMode(true);
            preferences.setDNDOnOff(false);
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            rules[i].run();
            phoneRings();
            assertNull("rule " + i + " let the flash start", MyFlashManager.instance);
            callState(TelephonyManager.CALL_STATE_IDLE);
        }
        assertEquals(0, blinks.get());
    }

    @Test
    public void volumeKeyStopsAFlashOutOfNormalMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_call_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_setting_bt_test).performClick();
        awaitBlinks(2);

        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        awaitFlashStopped();
    }

    @Test
    public void smsBlinksTheStoredTimesWithTheSmsLengths() throws Exception {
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

        preferences.setSMS(false);
        MyFlashManager.instance = null;
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        assertNull(MyFlashManager.instance);
        assertEquals(4, blinks.get());
    }
}
