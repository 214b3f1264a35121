/*
 * Flashes in response to each broadcast it receives when the stored settings allow it, with no
 * listener or later stop step. onReceive samples the battery and ringer mode and checks them with
 * the flash and SMS toggles, the battery threshold and the do-not-disturb window. If every check
 * passes, it starts MyFlashManager on a new thread with the SMS on/off lengths and the stored
 * times value.
 */
package com.elririo.flashcolornero.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.elririo.flashcolornero.alertcolor.MyFlashManager;
import com.elririo.flashcolornero.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEventFlash extends BroadcastReceiver {
    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private int battery;
    /**
     * An instance field, not static, so this receiver keeps no handle for stopping a flash after
     * onReceive returns.
     */
    private MyFlashManager myFlashManager;
    private boolean isOnThisRingerMode;

    @Override
    public void onReceive(Context c, Intent intent) {
        //read data from preference
        sharePreferenceUtils = SharePreferenceUtils.getInstance(c);
        this.context = c;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Percentage sampled now; the check below needs it strictly above the stored threshold, so
        // a stored 15 rejects 15 and accepts 16.
        battery = getBatteryLevel(c);
        // The ringer mode selects which user toggle applies, and an unknown mode blocks the flash.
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
        //check flash on, SMS on, battery above the configured level, ringer mode allowed and DND
        if (sharePreferenceUtils.isFlashOnOff() &&
                sharePreferenceUtils.isSMS() &&
                battery > sharePreferenceUtils.getBattery() &&
                isOnThisRingerMode &&
                (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))
        ) {
            // Reached only when DND is off or the time is outside the window. Unlike the call
            // path, the times argument here is the stored value, which defaults to 3.
            myFlashManager = MyFlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(),
                    sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode, c.getApplicationContext());
            new Thread(myFlashManager).start();
        }
    }

    public int getBatteryLevel(Context c) {
        // Passing a null receiver only reads the sticky battery intent.
        Intent batteryIntent = c.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        // Truncates toward zero, so level 199 of scale 200 reports 99.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    // Current time encoded as HHmm
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        // For example 7:30 yields 730.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    // The DND window may wrap past midnight when start is later than stop
    private boolean isTimeNowDND() {
        boolean result = false;
        int dndStartTime, dndStopTime, timeNow;
        dndStartTime = sharePreferenceUtils.getDNDStartTime();
        dndStopTime = sharePreferenceUtils.getDNDStopTime();
        timeNow = getTimeNow();
        if (dndStartTime < dndStopTime) {
            result = timeNow <= dndStopTime && timeNow >= dndStartTime;
        } else if (dndStartTime > dndStopTime) {
            // Across midnight, with start 2300 and stop 600, 100 and 2345 are inside and 1500 is
            // outside.
            result = !(timeNow < dndStartTime && timeNow > dndStopTime);
        } else if (dndStartTime == dndStopTime) {
            // Start equal to stop matches a single minute.
            result = timeNow == dndStartTime;
        }
        return result;
    }
}
