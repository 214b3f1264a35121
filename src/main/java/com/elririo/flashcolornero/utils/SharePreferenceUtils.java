/*
 * Persists the flash settings and a Gson-serialised app list in one shared preferences file,
 * through a lazily created single instance. Each getter supplies the default the receivers rely on
 * when nothing has been saved. Each setter commits at once, so the next read through this instance
 * sees the new value.
 */
package com.elririo.flashcolornero.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elririo.flashcolornero.datamodelflash.ApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    /**
     * Created on the first getInstance call and reused afterwards, so later calls ignore their
     * context argument.
     */
    private static SharePreferenceUtils sharePreferenceUtils;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every setter; each put is followed by commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        // KEY_DATA names the file; MODE_MULTI_PROCESS requests a reload when another process has
        // changed it.
        sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        editor = sharedPreferences.edit();
    }

    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    /**
     * The whole list is serialised to one JSON string under KEY_APPS_LIST, replacing any earlier
     * list.
     */
    public void saveAppList(ArrayList<ApplicationInfo> appInfoList) {
        Gson gson = new Gson();
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, gson.toJson(appInfoList));
        editor.commit();
    }

    /**
     * The TypeToken keeps the generic element type, so Gson rebuilds ApplicationInfo objects
     * rather than maps.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appsInfoList = new ArrayList<>();
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        // With nothing saved the method returns the empty list created above.
        if (json != null) {
            Gson gson = new Gson();
            appsInfoList = gson.fromJson(json, type);
        }
        return appsInfoList;
    }

    /**
     * Generic accessors for keys without a dedicated method; the caller chooses the default.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return this.sharedPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void setFlashOnOff(boolean isOn) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, isOn);
        this.editor.commit();
    }

    /**
     * Defaults to true, as do the call, SMS and three ringer-mode toggles, so with nothing saved
     * every toggle the receivers check passes.
     */
    public boolean isFlashOnOff() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }

    public void setCall(boolean isCall) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_CALL, isCall);
        this.editor.commit();
    }

    public boolean isSMS() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }

    public void setSMS(boolean isSMS) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_SMS, isSMS);
        this.editor.commit();
    }

    public boolean isNormalMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean normalMode) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, normalMode);
        this.editor.commit();
    }

    public boolean isVibrateMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean isVibrateMode) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, isVibrateMode);
        this.editor.commit();
    }

    public boolean isSilentMode() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean isSilentMode) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, isSilentMode);
        this.editor.commit();
    }

    /**
     * The on and off lengths all default to 500 and are passed straight to
     * MyFlashManager.getInstance by the receivers.
     */
    public int getCallOnLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int callOnLength) {
        this.editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, callOnLength);
        this.editor.commit();
    }

    public int getCallOffLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int callOffLength) {
        this.editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, callOffLength);
        this.editor.commit();
    }

    public int getSMSOnLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int smsOnLength) {
        this.editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, smsOnLength);
        this.editor.commit();
    }

    public int getSMSOffLength() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int smsOffLength) {
        this.editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, smsOffLength);
        this.editor.commit();
    }

    /**
     * Defaults to 3; only the SMS receiver passes this value on, while the call receiver passes 0.
     */
    public int getTimes() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_TIME, 3);
    }

    public void setTimes(int times) {
        this.editor.putInt(SharePreferenceConstant.KEY_TIME, times);
        this.editor.commit();
    }

    /**
     * Receivers flash only when the battery percentage is strictly greater than this value, so the
     * default 0 blocks flashing only at 0 percent.
     */
    public int getBattery() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public void setBattery(int battery) {
        this.editor.putInt(SharePreferenceConstant.KEY_BATTERY, battery);
        this.editor.commit();
    }

    /**
     * Off by default, so the start and stop times are ignored until DND is enabled.
     */
    public boolean isDNDOnOff() {
        return this.sharedPreferences.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }

    public void setDNDOnOff(boolean isDNDOn) {
        this.editor.putBoolean(SharePreferenceConstant.KEY_DND, isDNDOn);
        this.editor.commit();
    }

    /**
     * The receivers read this as an HHmm integer, so 2230 means 22:30, and a start later than the
     * stop wraps past midnight.
     */
    public int getDNDStartTime() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_START, 0);
    }

    public void setDNDStartTime(int time) {
        this.editor.putInt(SharePreferenceConstant.KEY_DND_START, time);
        this.editor.commit();
    }

    public int getDNDStopTime() {
        return this.sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_STOP, 0);
    }

    /**
     * Stored as given with no range check; the receivers compare it directly with the current HHmm
     * value.
     */
    public void setDNDStopTime(int time) {
        this.editor.putInt(SharePreferenceConstant.KEY_DND_STOP, time);
        this.editor.commit();
    }
}
