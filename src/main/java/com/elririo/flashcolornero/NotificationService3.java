package com.elririo.flashcolornero;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.elririo.flashcolornero.alertcolor.MyFlashManager;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfo;
import com.elririo.flashcolornero.utils.SharePreferenceUtils;

/**
 * Blinks the light, with the SMS lengths and times, for a notification posted by an app checked
 * on the apps screen. isActive tells that screen whether the user has granted notification access.
 */
public class NotificationService3 extends NotificationListenerService {
    public static boolean isActive = false;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isActive = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        isActive = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        SharePreferenceUtils sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        if (sharePreferenceUtils.isFlashOnOff()
                && sharePreferenceUtils.getAppList().contains(new ApplicationInfo(null, sbn.getPackageName()))) {
            // Passed as normal mode, as SMSEventFlash does, so a volume key does not stop it.
            MyFlashManager myFlashManager = MyFlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(),
                    sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), true, getApplicationContext());
            new Thread(myFlashManager).start();
        }
    }
}
