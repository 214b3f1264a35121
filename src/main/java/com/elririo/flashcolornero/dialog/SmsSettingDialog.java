/*
 * Edits SMS alert settings on three seek bars. The on and off lengths map progress p to (p+1)*50
 * ms, and the repeat count maps p to p+1 times. OK saves all three through SharePreferenceUtils;
 * Cancel and a tap outside close without saving. Test toggles a live preview on the shared
 * MyFlashManager with the current on and off lengths and repeat 0, so it blinks until Test is
 * pressed again or the dialog closes rather than for the chosen count. Moving a length bar while
 * the preview runs retunes the manager at once. Any dismissal stops the preview.
 */
package com.elririo.flashcolornero.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elririo.flashcolornero.R;
import com.elririo.flashcolornero.activity.MainActivity;
import com.elririo.flashcolornero.alertcolor.MyFlashManager;

public class SmsSettingDialog extends Dialog {
    private TextView tvOnLengthCount;
    private TextView tvOffLengthCount;
    private TextView tvTimesCount;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvTest;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private SeekBar sbTimes;
    /**
     * Non-null exactly while the test preview is on; it also decides which way the Test button
     * toggles.
     */
    private MyFlashManager myFlashManager;
    private MainActivity main;

    public SmsSettingDialog(MainActivity main, int theme) {
        super(main, theme);
        this.main = main;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_sms_setting);

        tvOnLengthCount = (TextView) findViewById(R.id.sms_setting_onlength_count);
        tvOffLengthCount = (TextView) findViewById(R.id.sms_setting_offlength_count);
        tvTimesCount = (TextView) findViewById(R.id.sms_setting_times_count);
        tvOk = (TextView) findViewById(R.id.sms_setting_bt_ok);
        tvCancel = (TextView) findViewById(R.id.sms_setting_bt_cancel);
        tvTest = (TextView) findViewById(R.id.sms_setting_bt_test);
        sbOnLength = (SeekBar) findViewById(R.id.sms_setting_onlength_seekbar);
        sbOffLength = (SeekBar) findViewById(R.id.sms_setting_offlength_seekbar);
        sbTimes = (SeekBar) findViewById(R.id.sms_setting_times_seekbar);

        sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvOk.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        tvTest.setOnClickListener(onClickListener);

        // Inverse of (p+1)*50: a stored 150 ms gives progress 150/50 - 1 = 2.
        sbOnLength.setProgress((main.getSharePreferenceUtils().getSMSOnLength() / 50) - 1);
        sbOffLength.setProgress((main.getSharePreferenceUtils().getSMSOffLength() / 50) - 1);
        // A stored count of 3 times gives progress 2, the inverse of the p+1 mapping used on save.
        sbTimes.setProgress(main.getSharePreferenceUtils().getTimes() - 1);

        // Written after setProgress so the stored values, not callback text, show first.
        tvOnLengthCount.setText(main.getSharePreferenceUtils().getSMSOnLength() + " ms");
        tvOffLengthCount.setText(main.getSharePreferenceUtils().getSMSOffLength() + " ms");
        tvTimesCount.setText(main.getSharePreferenceUtils().getTimes() + " time(s)");

        // Fires for a tap outside; dismissal follows and calls stop() again, which changes nothing
        // further.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (myFlashManager != null) {
                    myFlashManager.stop();
                }
            }
        });

        // Runs after OK and Cancel too, since both call dismiss(), so the preview is always asked
        // to stop when the dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (myFlashManager != null) {
                    myFlashManager.stop();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sms_setting_bt_test:

                    // First press: bars at progress 1 and 3 give 100 ms on and 200 ms off with
                    // repeat 0; the times bar is not used here.
                    if (myFlashManager == null) {
                        tvTest.setText(main.getResources().getString(R.string.test_off));
                        myFlashManager = MyFlashManager.getInstance((sbOnLength.getProgress() + 1) * 50, (sbOffLength.getProgress() + 1) * 50, 0,false,getContext());
                        // A fresh thread per press; if a previous run has not yet noticed its
                        // stop, run returns at once and the old loop carries on with these
                        // settings.
                        new Thread(myFlashManager).start();
                    } else {
                        tvTest.setText(main.getResources().getString(R.string.test_on));
                        // Clearing the field lets the next press reconfigure the manager from the
                        // current bars.
                        if (myFlashManager.isRunning())
                            myFlashManager.stop();
                        myFlashManager = null;
                    }

                    break;
                case R.id.sms_setting_bt_cancel:
                    dismiss();
                    break;
                case R.id.sms_setting_bt_ok:
                    // Progress 2 on a length bar stores 150 ms.
                    main.getSharePreferenceUtils().setSMSOnLength((sbOnLength.getProgress() + 1) * 50);
                    main.getSharePreferenceUtils().setSMSOffLength((sbOffLength.getProgress() + 1) * 50);
                    // Progress 0 stores 1 time, so the count saved is never below 1.
                    main.getSharePreferenceUtils().setTimes((sbTimes.getProgress() + 1));
                    dismiss();
                    break;
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sms_setting_onlength_seekbar:
                    if (myFlashManager != null) {
                        // Reaches the running preview at once; the next blink uses the new length.
                        myFlashManager.setTime_on((progress + 1) * 50);
                    }
                    tvOnLengthCount.setText(((progress + 1) * 50) + " ms");
                    break;
                case R.id.sms_setting_offlength_seekbar:
                    if (myFlashManager != null) {
                        myFlashManager.setTime_off((progress + 1) * 50);
                    }
                    tvOffLengthCount.setText(((progress + 1) * 50) + " ms");
                    break;
                case R.id.sms_setting_times_seekbar:
                    // Only the label changes here; the count takes effect only when OK saves it.
                    tvTimesCount.setText((progress + 1) + " time(s)");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
