/*
 * Loads the stored settings into seven switches, a battery label and two do-not-disturb time
 * labels, then writes every change straight back through SharePreferenceUtils. All switches share
 * one OnCheckedChangeListener keyed by view id, and the row taps share one OnClickListener that
 * opens a settings dialog or a time picker. The preferences object must be fetched and the three
 * labels found before anything is shown or wired, because the listeners and helpers dereference
 * them. getSharePreferenceUtils and updateBattery are public, so code given this activity can read
 * the settings and set the battery label.
 */
package com.elririo.flashcolornero.activity;

import android.Manifest;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elririo.flashcolornero.R;
import com.elririo.flashcolornero.dialog.BatterySettingDialog;
import com.elririo.flashcolornero.dialog.CallSettingDialog;
import com.elririo.flashcolornero.dialog.SmsSettingDialog;
import com.elririo.flashcolornero.utils.SharePreferenceUtils;

import java.util.Locale;

/**
 * Call and SMS settings: each switch stores its change at once; the rows open the battery, call
 * and SMS dialogs and the do-not-disturb time pickers.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Passed to each of the three settings dialogs, so they share one look.
     */
    private static final int DIALOG_THEME = android.R.style.Theme_DeviceDefault_Dialog;
    /**
     * Set first in onCreate; every listener below reads and writes through it.
     */
    private SharePreferenceUtils sharePreferenceUtils;
    private TextView tvBattery;
    private TextView tvDNDStart;
    private TextView tvDNDStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharePreferenceUtils = getSharePreferenceUtils();

        // The phone-state and SMS broadcasts reach the receivers only once these are granted.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, 0);

        // initSwitch sets the stored state before it attaches the listener, so loading these
        // values does not write them back.
        initSwitch(R.id.main_switch_flash, sharePreferenceUtils.isFlashOnOff());
        initSwitch(R.id.main_switch_call, sharePreferenceUtils.isCall());
        initSwitch(R.id.main_switch_sms, sharePreferenceUtils.isSMS());
        initSwitch(R.id.main_switch_normal, sharePreferenceUtils.isNormalMode());
        initSwitch(R.id.main_switch_vibrate, sharePreferenceUtils.isVibrateMode());
        initSwitch(R.id.main_switch_silent, sharePreferenceUtils.isSilentMode());
        initSwitch(R.id.main_switch_dnd, sharePreferenceUtils.isDNDOnOff());

        // These fields must be set before updateBattery and showDNDTimes, which write into them.
        tvBattery = (TextView) findViewById(R.id.main_battery);
        tvDNDStart = (TextView) findViewById(R.id.main_dnd_start);
        tvDNDStop = (TextView) findViewById(R.id.main_dnd_stop);
        // The stored percent is shown with a unit, so 35 becomes "35 %".
        updateBattery(sharePreferenceUtils.getBattery() + " %");
        showDNDTimes();

        findViewById(R.id.main_battery_setting).setOnClickListener(onClickListener);
        findViewById(R.id.main_call_setting).setOnClickListener(onClickListener);
        findViewById(R.id.main_sms_setting).setOnClickListener(onClickListener);
        tvDNDStart.setOnClickListener(onClickListener);
        tvDNDStop.setOnClickListener(onClickListener);
    }

    /**
     * Each call asks getInstance for the shared preferences object instead of keeping its own
     * copy.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        return SharePreferenceUtils.getInstance(this);
    }

    public void updateBattery(String battery) {
        tvBattery.setText(battery);
    }

    /**
     * The order matters: with the listener attached first, setChecked would fire it and store the
     * value it had just read.
     */
    private void initSwitch(int id, boolean isOn) {
        CompoundButton compoundButton = (CompoundButton) findViewById(id);
        compoundButton.setChecked(isOn);
        compoundButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Every switch change is stored at once; there is no save step, and an id outside the seven
     * cases is ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.main_switch_flash:
                    sharePreferenceUtils.setFlashOnOff(isChecked);
                    break;
                case R.id.main_switch_call:
                    sharePreferenceUtils.setCall(isChecked);
                    break;
                case R.id.main_switch_sms:
                    sharePreferenceUtils.setSMS(isChecked);
                    break;
                case R.id.main_switch_normal:
                    sharePreferenceUtils.setNormalMode(isChecked);
                    break;
                case R.id.main_switch_vibrate:
                    sharePreferenceUtils.setVibrateMode(isChecked);
                    break;
                case R.id.main_switch_silent:
                    sharePreferenceUtils.setSilentMode(isChecked);
                    break;
                case R.id.main_switch_dnd:
                    sharePreferenceUtils.setDNDOnOff(isChecked);
                    break;
            }
        }
    };

    /**
     * Rows open a dialog built on this activity, while the two DND labels both go to pickDNDTime,
     * with a flag that picks which of the two times to edit.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_battery_setting:
                    new BatterySettingDialog(MainActivity.this, DIALOG_THEME).show();
                    break;
                case R.id.main_call_setting:
                    new CallSettingDialog(MainActivity.this, DIALOG_THEME).show();
                    break;
                case R.id.main_sms_setting:
                    new SmsSettingDialog(MainActivity.this, DIALOG_THEME).show();
                    break;
                case R.id.main_dnd_start:
                    pickDNDTime(true);
                    break;
                case R.id.main_dnd_stop:
                    pickDNDTime(false);
                    break;
            }
        }
    };

    // Times are stored in the HHmm form of CallEventFlash.getTimeNow, so 22:30 is 2230.
    private void pickDNDTime(final boolean isStart) {
        // The stored HHmm value is split back for the picker, so 2230 opens at hour 2230 / 100 =
        // 22 and minute 2230 % 100 = 30; the final true asks for a 24-hour view.
        int time = isStart ? sharePreferenceUtils.getDNDStartTime() : sharePreferenceUtils.getDNDStopTime();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (isStart) {
                    // 6:05 is stored as 6 * 100 + 5 = 605.
                    sharePreferenceUtils.setDNDStartTime(hourOfDay * 100 + minute);
                } else {
                    sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minute);
                }
                // Both labels are redrawn from storage, so they show what was saved and not the
                // picker's own state.
                showDNDTimes();
            }
        }, time / 100, time % 100, true).show();
    }

    private void showDNDTimes() {
        tvDNDStart.setText(formatTime(sharePreferenceUtils.getDNDStartTime()));
        tvDNDStop.setText(formatTime(sharePreferenceUtils.getDNDStopTime()));
    }

    private String formatTime(int time) {
        // Pads both parts to two digits, so 605 becomes "06:05"; Locale.US keeps the digits the
        // same whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
    }
}
