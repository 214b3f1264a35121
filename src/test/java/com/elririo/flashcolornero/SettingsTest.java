/*
 * Drives MainActivity and its three dialogs with taps and seek bars, checking what reaches
 * SharePreferenceUtils and what a newly opened settings screen shows. The expected numbers fit
 * battery = progress × 5 (7 gives 35), length = (progress + 1) × 50 ms (13 gives 700) and times =
 * progress + 1 (4 gives 5). The last test checks that the test buttons start a flash and that a
 * second tap or closing the dialog stops it.
 */
package com.elririo.flashcolornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elririo.flashcolornero.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

public class SettingsTest extends AppTest {

    /**
     * Opens the screen through the home entry, so each call builds a new activity that reads
     * storage again.
     */
    private MainActivity openSettings() throws Exception {
        return (MainActivity) openFromHome(R.id.first_call_sms).get();
    }

    /**
     * The latest dialog is the one the tap just opened.
     */
    private Dialog openDialog(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setProgress reaches the dialog's change listener, which updates the count label as a drag
     * would.
     */
    private static void slide(Dialog dialog, int seekBarId, int progress) {
        ((SeekBar) dialog.findViewById(seekBarId)).setProgress(progress);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Each switch must first match storage, and a click must flip the stored value; a second
     * screen must then show the flipped values.
     */
    @Test
    public void switchesStoreTheirChangeAndShowItOnTheNextScreen() throws Exception {
        int[] ids = {R.id.main_switch_flash, R.id.main_switch_call, R.id.main_switch_sms, R.id.main_switch_normal,
                R.id.main_switch_vibrate, R.id.main_switch_silent, R.id.main_switch_dnd};
        BooleanSupplier[] stored = {preferences::isFlashOnOff, preferences::isCall, preferences::isSMS, preferences::isNormalMode,
                preferences::isVibrateMode, preferences::isSilentMode, preferences::isDNDOnOff};
        MainActivity main = openSettings();
        for (int i = 0; i < ids.length; i++) {
            boolean before = stored[i].getAsBoolean();
            CompoundButton button = main.findViewById(ids[i]);
            assertEquals(before, button.isChecked());
            button.performClick();
            assertEquals(!before, stored[i].getAsBoolean());
        }
        MainActivity again = openSettings();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(stored[i].getAsBoolean(), ((CompoundButton) again.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void dndTimesAreStoredAsHHmmAndShown() throws Exception {
        MainActivity main = openSettings();
        // Each entry is a label id, an hour and a minute; 6:05 checks that both the hour and the
        // minute are padded.
        int[][] picks = {{R.id.main_dnd_start, 22, 30}, {R.id.main_dnd_stop, 6, 5}};
        for (int[] pick : picks) {
            main.findViewById(pick[0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The positive button fires onTimeSet, which stores the HHmm value: 22:30 becomes 2230
            // and 6:05 becomes 605.
            picker.updateTime(pick[1], pick[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals(2230, preferences.getDNDStartTime());
        assertEquals(605, preferences.getDNDStopTime());
        assertEquals("22:30", text(main, R.id.main_dnd_start));
        // A new screen shows the stored stop time, not just the label set in this one.
        assertEquals("06:05", text(openSettings(), R.id.main_dnd_stop));
    }

    @Test
    public void batteryOkStoresThePercentAndCancelStoresNothing() throws Exception {
        MainActivity main = openSettings();
        // With nothing stored, the battery limit is 0.
        assertEquals("0 %", text(main, R.id.main_battery));
        Dialog dialog = openDialog(main, R.id.main_battery_setting);
        // Progress 7 gives 7 × 5 = 35 %.
        slide(dialog, R.id.battery_setting_onlength_seekbar, 7);
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(35, preferences.getBattery());
        assertEquals("35 %", text(main, R.id.main_battery));
        assertFalse(dialog.isShowing());

        dialog = openDialog(main, R.id.main_battery_setting);
        // The dialog reopens at the stored value.
        assertEquals("35 %", text(dialog, R.id.battery_setting_onlength_count));
        // Progress 12 would give 60 %, but cancel stores nothing, and a new screen still shows 35
        // %.
        slide(dialog, R.id.battery_setting_onlength_seekbar, 12);
        dialog.findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(35, preferences.getBattery());
        assertEquals("35 %", text(openSettings(), R.id.main_battery));
    }

    @Test
    public void callAndSmsDialogsStoreLengthsAndTimesOnOk() throws Exception {
        MainActivity main = openSettings();
        Dialog call = openDialog(main, R.id.main_call_setting);
        slide(call, R.id.call_setting_onlength_seekbar, 5);
        slide(call, R.id.call_setting_offlength_seekbar, 13);
        // The count label follows the bar before OK: (13 + 1) × 50 = 700 ms.
        assertEquals("700 ms", text(call, R.id.call_setting_offlength_count));
        call.findViewById(R.id.call_setting_bt_ok).performClick();
        assertEquals(300, preferences.getCallOnLength());
        assertEquals(700, preferences.getCallOffLength());

        Dialog sms = openDialog(main, R.id.main_sms_setting);
        slide(sms, R.id.sms_setting_onlength_seekbar, 1);
        slide(sms, R.id.sms_setting_offlength_seekbar, 3);
        slide(sms, R.id.sms_setting_times_seekbar, 4);
        sms.findViewById(R.id.sms_setting_bt_ok).performClick();
        // (1 + 1) × 50 = 100 and (3 + 1) × 50 = 200 ms; progress 4 gives 5 times.
        assertEquals(100, preferences.getSMSOnLength());
        assertEquals(200, preferences.getSMSOffLength());
        assertEquals(5, preferences.getTimes());
        // The reopened dialog starts from the stored times.
        assertEquals("5 time(s)", text(openDialog(main, R.id.main_sms_setting), R.id.sms_setting_times_count));
    }

    @Test
    public void testBlinksUntilTappedAgainOrTheDialogCloses() throws Exception {
        MainActivity main = openSettings();
        Dialog call = openDialog(main, R.id.main_call_setting);
        call.findViewById(R.id.call_setting_bt_test).performClick();
        // While the test flash runs, the button shows the text for stopping it.
        assertEquals(main.getString(R.string.test_off), text(call, R.id.call_setting_bt_test));
        awaitBlinks(2);
        call.findViewById(R.id.call_setting_bt_test).performClick();
        assertEquals(main.getString(R.string.test_on), text(call, R.id.call_setting_bt_test));
        awaitFlashStopped();
        // The flash has already stopped, so dismissing only clears the dialog before the SMS one
        // opens.
        call.dismiss();

        Dialog sms = openDialog(main, R.id.main_sms_setting);
        sms.findViewById(R.id.sms_setting_bt_test).performClick();
        awaitBlinks(blinks.get() + 2);
        // Cancel alone must stop the running test flash; idle runs the work this posts.
        sms.findViewById(R.id.sms_setting_bt_cancel).performClick();
        idle();
        awaitFlashStopped();
    }
}
