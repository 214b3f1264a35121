/*
 * Lets the user pick a battery percentage in steps of 5 on a seek bar and shows the value as it
 * moves. On OK the value is stored through MainActivity's SharePreferenceUtils and MainActivity is
 * told to refresh its label; Cancel closes without saving. The constructor inflates the layout and
 * wires listeners before loading the stored value, so the bar and label start at it.
 */
package com.elririo.flashcolornero.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elririo.flashcolornero.R;
import com.elririo.flashcolornero.activity.MainActivity;

public class BatterySettingDialog extends Dialog {
    private MainActivity mainActivity;
    private TextView tvBatteryPercent;
    private TextView tvOk;
    private TextView tvCancel;
    private SeekBar sbBattery;

    public BatterySettingDialog(MainActivity main, int theme) {
        super(main,theme);
        mainActivity = main;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // A tap outside the dialog closes it without saving.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_battery_setting);

        tvBatteryPercent = (TextView) findViewById(R.id.battery_setting_onlength_count);
        tvOk = (TextView) findViewById(R.id.battery_setting_bt_ok);
        tvCancel = (TextView) findViewById(R.id.battery_setting_bt_cancel);
        sbBattery = (SeekBar) findViewById(R.id.battery_setting_onlength_seekbar);

        sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);

        tvOk.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);

        // Progress is the stored percent divided by 5, e.g. 35 gives 7; integer division turns 37
        // into 7 as well.
        sbBattery.setProgress(mainActivity.getSharePreferenceUtils().getBattery()/5);
        // Set after setProgress, whose listener may already have written progress*5, so the stored
        // value is what shows first.
        tvBatteryPercent.setText(mainActivity.getSharePreferenceUtils().getBattery()+" %");
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    break;
                case R.id.battery_setting_bt_ok:
                    // Progress 7 saves 35 and hands "35 %" to MainActivity for its display.
                    mainActivity.getSharePreferenceUtils().setBattery(sbBattery.getProgress()*5);
                    mainActivity.updateBattery(sbBattery.getProgress()*5+" %");
                    dismiss();
                    break;
            }
        }
    };



    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.battery_setting_onlength_seekbar:
                    // The label always shows progress times 5, matching what OK will save.
                    tvBatteryPercent.setText(progress*5+" %");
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
