/*
 * Edits the on and off blink lengths for call alerts on two seek bars, where progress p means
 * (p+1)*50 ms. OK saves both through SharePreferenceUtils; Cancel and a tap outside close without
 * saving. Test toggles a live preview: it configures the shared MyFlashManager with the current
 * bar values and repeat 0, then runs it on a new thread. While the preview runs, moving a bar
 * updates the manager directly, so the next blink uses the new length. Closing the dialog in any
 * way stops the preview, and the blinking ends after the current cycle.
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

public class CallSettingDialog extends Dialog {

    private TextView tvOnLengthCount;
    private TextView tvOffLengthCount;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvTest;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    /**
     * Non-null exactly while the test preview is switched on; the Test button uses it as its
     * toggle state.
     */
    private MyFlashManager myFlashManager;
    private MainActivity main;

    public CallSettingDialog(MainActivity main, int theme) {
        super(main, theme);
        this.main = main;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_call_setting);

        tvOnLengthCount = (TextView) findViewById(R.id.call_setting_onlength_count);
        tvOffLengthCount = (TextView) findViewById(R.id.call_setting_offlength_count);
        tvOk = (TextView) findViewById(R.id.call_setting_bt_ok);
        tvCancel = (TextView) findViewById(R.id.call_setting_bt_cancel);
        tvTest = (TextView) findViewById(R.id.call_setting_bt_test);
        sbOnLength = (SeekBar) findViewById(R.id.call_setting_onlength_seekbar);
        sbOffLength = (SeekBar) findViewById(R.id.call_setting_offlength_seekbar);

        sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvOk.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        tvTest.setOnClickListener(onClickListener);

        // Reverses the (p+1)*50 mapping: a stored 300 ms gives progress 300/50 - 1 = 5.
        sbOnLength.setProgress((main.getSharePreferenceUtils().getCallOnLength() / 50) - 1);
        sbOffLength.setProgress((main.getSharePreferenceUtils().getCallOffLength() / 50) - 1);

        // Written after setProgress so the labels show the stored values even if the progress
        // callback ran first.
        tvOnLengthCount.setText(main.getSharePreferenceUtils().getCallOnLength() + " ms");
        tvOffLengthCount.setText(main.getSharePreferenceUtils().getCallOffLength() + " ms");

        // Fires for a tap outside; dismissal follows, so stop() can run twice, and the second call
        // changes nothing further.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (myFlashManager != null) {
                    myFlashManager.stop();
                }
            }
        });

        // Covers OK and Cancel, which call dismiss(), so the preview never outlives the dialog's
        // window.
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
                case R.id.call_setting_bt_test:

                    // On the first press, bars at progress 3 and 1 give 200 ms on and 100 ms off,
                    // blinking until stopped.
                    if (myFlashManager == null) {
                        tvTest.setText(main.getResources().getString(R.string.test_off));
                        myFlashManager = MyFlashManager.getInstance((sbOnLength.getProgress() + 1) * 50, (sbOffLength.getProgress() + 1) * 50, 0,false,getContext());
                        // Each press starts a new thread; if an earlier run is still active, run
                        // returns at once and the active run continues, now with the new timing.
                        new Thread(myFlashManager).start();
                    } else {
                        tvTest.setText(main.getResources().getString(R.string.test_on));
                        // Dropping the reference makes the next press configure and start afresh.
                        if (myFlashManager.isRunning())
                            myFlashManager.stop();
                        myFlashManager = null;
                    }

                    break;
                case R.id.call_setting_bt_cancel:
                    dismiss();
                    break;
                case R.id.call_setting_bt_ok:
                    // Saves (p+1)*50 for each bar; the dismiss listener then stops any preview.
                    main.getSharePreferenceUtils().setCallOnLength((sbOnLength.getProgress() + 1) * 50);
                    main.getSharePreferenceUtils().setCallOffLength((sbOffLength.getProgress() + 1) * 50);
                    dismiss();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.call_setting_onlength_seekbar:
                    if (myFlashManager != null) {
                        // Applied to the running preview, so the change shows on the next blink
                        // without restarting.
                        myFlashManager.setTime_on((progress + 1) * 50);
                    }
                    tvOnLengthCount.setText(((progress + 1) * 50) + " ms");
                    break;
                case R.id.call_setting_offlength_seekbar:
                    if (myFlashManager != null) {
                        myFlashManager.setTime_off((progress + 1) * 50);
                    }
                    tvOffLengthCount.setText(((progress + 1) * 50) + " ms");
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
