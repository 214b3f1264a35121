/*
 * Gates call flashing on stored settings, battery level, ringer mode and an optional
 * do-not-disturb window. onReceive refreshes the context, preferences and audio manager fields.
 * For a phone-state broadcast it also samples the battery and hands off to a new PhoneListener,
 * whose callback reads those fields when it later runs. The listener and flash manager sit in
 * static fields, so the next broadcast can unregister the old listener and stop a flash started
 * earlier.
 */
package com.elririo.flashcolornero.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elririo.flashcolornero.alertcolor.MyFlashManager;
import com.elririo.flashcolornero.utils.SharePreferenceUtils;

import java.util.Calendar;

/**
 * Receives phone-state and volume-change broadcasts. A ringing call may start a flash thread, and
 * any other call state stops it. A volume change stops the flash when MyFlashManager reports it is
 * not in normal mode.
 */
public class CallEventFlash extends BroadcastReceiver {
    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private int battery;
    /**
     * Static so the volume-change branch and later call-state callbacks reach the manager that was
     * started for a ringing call.
     */
    private static MyFlashManager myFlashManager;
    private static PhoneListener phoneListener;
    /**
     * Set by the ringer-mode switch: true only when the user enabled flashing for the current
     * ringer mode.
     */
    private boolean isOnThisRingerMode;

    @Override
    public void onReceive(Context c, Intent intent) {
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(c);
        this.context = c;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            battery = getBatteryLevel(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every phone-state broadcast registers a fresh PhoneListener in place of the last one.
            // The call-state callback, not this broadcast, decides whether to flash.
            if (phoneListener != null) {
                // Unregistering first keeps a single listener alive; otherwise each stale listener
                // would also get ringing callbacks and start its own flash thread.
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneListener = new PhoneListener();
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            myFlashManager = MyFlashManager.getInstance();
            if (!myFlashManager.isNormalMode()) {
                myFlashManager.stop();
            }
        }
    }

    public int getBatteryLevel(Context c) {
        // With a null receiver the call only returns the sticky battery intent, so nothing stays
        // registered.
        Intent batteryIntent = c.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // When either extra is missing the level is taken as 50 percent.
        if (level == -1 || scale == -1) {
            return 50;
        }
        // The ratio is truncated: level 2 of scale 3 gives 66, and level 45 of scale 100 gives 45.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    // Current time encoded as HHmm
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        // For example 9:05 gives 905 and 23:59 gives 2359, so values compare in time order.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    // The DND window may wrap past midnight when start is later than stop
    private boolean isTimeNowDND() {
        boolean result = false;
        int dndStartTime, dndStopTime, timeNow;
        dndStartTime = sharePreferenceUtils.getDNDStartTime();
        dndStopTime = sharePreferenceUtils.getDNDStopTime();
        timeNow = getTimeNow();
        // A same-day window is inclusive at both ends: start 900 and stop 1700 cover 1200 and 1700
        // but not 1701.
        if (dndStartTime < dndStopTime) {
            result = timeNow <= dndStopTime && timeNow >= dndStartTime;
        } else if (dndStartTime > dndStopTime) {
            // In a wrapping window with start 2200 and stop 700, 2330 and 630 count as DND, but
            // 1200 lies between stop and start, so the negation gives false.
            result = !(timeNow < dndStartTime && timeNow > dndStopTime);
        } else if (dndStartTime == dndStopTime) {
            // Equal start and stop match only that single minute.
            result = timeNow == dndStartTime;
        }
        return result;
    }

    private class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Each ringer mode maps to its own user toggle, and an unrecognised mode never
                // flashes.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT: {
                        isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                        break;
                    }
                    case AudioManager.RINGER_MODE_VIBRATE: {
                        isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                        break;
                    }
                    case AudioManager.RINGER_MODE_NORMAL: {
                        isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                        break;
                    }
                    default:
                        isOnThisRingerMode = false;
                }
                // Battery must be strictly above the threshold, so a threshold of 20 with battery
                // 20 does not flash. The DND clause reduces to DND off or now outside the window,
                // and isTimeNowDND runs only when DND is on.
                if (sharePreferenceUtils.isFlashOnOff() &&
                        sharePreferenceUtils.isCall() &&
                        battery > sharePreferenceUtils.getBattery() &&
                        isOnThisRingerMode &&
                        (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))
                ) {
                    // Uses the call on/off lengths and passes 0 where the SMS receiver passes the
                    // stored times value.
                    myFlashManager = MyFlashManager.getInstance(sharePreferenceUtils.getCallOnLength(),
                            sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode, context.getApplicationContext());
                    new Thread(myFlashManager).start();
                }
            } else if (myFlashManager != null) {
                // Stops only a manager that reports it is still running; before any ringing the
                // static field is null and nothing happens.
                if (myFlashManager.isRunning()) {
                    myFlashManager.stop();
                }
            }
        }
    }
}
