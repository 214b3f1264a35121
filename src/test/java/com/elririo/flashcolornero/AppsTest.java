/*
 * Drives the apps screen and the notification listener against three fake launcher apps that are
 * installed before each test. Tests open the screen through the home entry and read the rows back
 * as "name", or "name *" when checked. They check what taps write to the "apps_list" JSON in the
 * "data1" preferences, how stored entries are ordered and pruned, the access status, closing the
 * screen, and which posted notifications blink the torch.
 */
package com.elririo.flashcolornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elririo.flashcolornero.activity.MAppActivity;
import com.elririo.flashcolornero.alertcolor.MyFlashManager;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfo;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfoToShow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class AppsTest extends AppTest {

    @Before
    public void installApps() {
        // The app list loads in an AsyncTask: run its background part in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.alpha", "Alpha");
        install("com.example.bravo", "Bravo");
        install("com.example.charlie", "Charlie");
    }

    /**
     * Registers both a package and an activity that answers MAIN with LAUNCHER, so a query for
     * launcher activities finds the app.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label becomes the row name that the asserts compare.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private ActivityController<MAppActivity> openApps() throws Exception {
        ActivityController<MAppActivity> controller = openFromHome(R.id.first_apps);
        // Runs the queued main-looper work, so the loaded list reaches the screen before the test
        // reads it.
        idle();
        return controller;
    }

    /** The rows as the list shows them: each app's name, and " *" where its box is checked. */
    private static ArrayList<String> rows(MAppActivity apps) {
        ListView list = apps.findViewById(R.id.manage_app_listview);
        // Advances the main looper by 100 ms, so pending posts to the list run before its child
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView box = row.findViewById(R.id.row_app_layout_iv_cb);
            // A row counts as checked only when its box drawable was made from the checked-box
            // resource.
            boolean checked = shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_white_24dp;
            rows.add(((TextView) row.findViewById(R.id.row_app_layout_tv_name)).getText() + (checked ? " *" : ""));
        }
        return rows;
    }

    private static String text(MAppActivity apps, int id) {
        return ((TextView) apps.findViewById(id)).getText().toString();
    }

    @Test
    public void tapsCheckAppsAndStoreThemAsJson() throws Exception {
        MAppActivity apps = openApps().get();
        ArrayList<String> rows = rows(apps);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Alpha", "Bravo", "Charlie")));

        ListView list = apps.findViewById(R.id.manage_app_listview);
        // Rows are clicked by position, which is taken from the earlier read, so the order must
        // not change between reads.
        shadowOf(list).performItemClick(rows.indexOf("Charlie"));
        assertEquals("Charlie *", rows(apps).get(rows.indexOf("Charlie")));
        // The counter shows how many apps are checked.
        assertEquals("1", text(apps, R.id.tvCount));
        String json = context.getSharedPreferences("data1", Context.MODE_PRIVATE).getString("apps_list", null);
        // The stored JSON is compared as an exact string, so the field names, their order and the
        // absence of spaces all matter.
        assertEquals("[{\"name\":\"Charlie\",\"packageName\":\"com.example.charlie\"}]", json);

        shadowOf(list).performItemClick(rows.indexOf("Charlie"));
        // A second tap unchecks the row; with nothing checked the counter is empty rather than
        // "0", and the stored list is empty.
        assertEquals("", text(apps, R.id.tvCount));
        assertTrue(preferences.getAppList().isEmpty());
    }

    @Test
    public void storedAppsComeFirstAndUninstalledOnesAreDropped() throws Exception {
        // "com.example.gone" is not installed, so it has no row to match.
        preferences.saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("Charlie", "com.example.charlie"),
                new ApplicationInfo("Gone", "com.example.gone"))));
        MAppActivity apps = openApps().get();
        // The stored app comes first and checked, and no other row is checked.
        assertEquals("Charlie *", rows(apps).get(0));
        assertFalse(rows(apps).subList(1, rows(apps).size()).toString().contains("*"));
        assertEquals("1", text(apps, R.id.tvCount));
        // After loading, the entry for the app that is not installed has been removed from
        // storage.
        assertEquals(Arrays.asList(new ApplicationInfo("Charlie", "com.example.charlie")), preferences.getAppList());
    }

    @Test
    public void aTapWhileTheListLoadsKeepsTheStoredAppsNotShownYet() throws Exception {
        preferences.saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("Charlie", "com.example.charlie"))));
        // Each background part is queued here instead of run, so the test decides when loading
        // moves on.
        ArrayList<Runnable> loader = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loader::add);
        MAppActivity apps = this.<MAppActivity>openFromHome(R.id.first_apps).get();
        // Runs the background work, then exactly one main-looper task, which catches the list
        // part-way: one row shown and not checked.
        loader.get(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView list = apps.findViewById(R.id.manage_app_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(((ApplicationInfoToShow) list.getAdapter().getItem(0)).isSelected());

        shadowOf(list).performItemClick(0);
        // The tap must add its app alongside the stored Charlie, not replace storage with the rows
        // shown so far, which leaves two entries.
        assertTrue(preferences.getAppList().contains(new ApplicationInfo("Charlie", "com.example.charlie")));
        assertEquals(2, preferences.getAppList().size());
        // Once loading finishes, Charlie still shows as checked.
        idle();
        assertTrue(rows(apps).contains("Charlie *"));
    }

    @Test
    public void statusFollowsTheListenerAndOpensItsSettings() throws Exception {
        ActivityController<MAppActivity> controller = openApps();
        MAppActivity apps = controller.get();
        assertEquals("OFF", text(apps, R.id.manage_app_active_text_status));

        // The service is created and its callbacks are called by hand; there is no real listener
        // connection.
        NotificationService3 service = Robolectric.buildService(NotificationService3.class).create().get();
        service.onListenerConnected();
        // Pause and resume after each change, so the screen reads the static flag again.
        controller.pause().resume();
        assertEquals("ON", text(apps, R.id.manage_app_active_text_status));
        assertEquals(apps.getString(R.string.tab_to_turn_off), text(apps, R.id.manage_app_active_text_title));
        service.onListenerDisconnected();
        controller.pause().resume();
        assertEquals("OFF", text(apps, R.id.manage_app_active_text_status));

        apps.findViewById(R.id.manage_app_active_container).performClick();
        // Tapping the status row opens the system screen for notification-listener access.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(apps).getNextStartedActivity().getAction());
    }

    @Test
    public void upAndBackCloseTheScreen() throws Exception {
        MAppActivity apps = openApps().get();
        // Both the up row and back must finish the activity.
        apps.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(apps.isFinishing());

        apps = openApps().get();
        apps.onBackPressed();
        assertTrue(apps.isFinishing());
    }

    /**
     * A minimal notification: only the package name is filled in, with id 1 and an empty
     * Notification, which is all the service reads.
     */
    private static StatusBarNotification posted(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationsOfCheckedAppsBlinkTheTorch() throws Exception {
        preferences.saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("Charlie", "com.example.charlie"))));
        // Two blinks keep the test short; the SMS lengths apply.
        preferences.setTimes(2);
        NotificationService3 service = Robolectric.buildService(NotificationService3.class).create().get();

        // Alpha is not checked, so no flash manager is created and the instance cleared in setup
        // stays null.
        service.onNotificationPosted(posted("com.example.alpha"));
        assertNull(MyFlashManager.instance);

        service.onNotificationPosted(posted("com.example.charlie"));
        awaitBlinks(2);
        awaitFlashStopped();
        // Exactly two blinks: the loop adds none after it stops.
        assertEquals(2, blinks.get());

        // The master flash switch blocks even checked apps; the instance is cleared again, so any
        // new flash would show up.
        preferences.setFlashOnOff(false);
        MyFlashManager.instance = null;
        service.onNotificationPosted(posted("com.example.charlie"));
        assertNull(MyFlashManager.instance);
    }
}
