/*
 * Lets the user pick which launcher apps are tracked, saves the picks as a JSON list of
 * ApplicationInfo in shared preferences, and shows whether NotificationService3 is active.
 * onCreate binds the views, hands arrAppListToShow to ApplicationAdapter and starts
 * LoadApplications. The loader first drops saved packages that are no longer installed, then sends
 * each launchable app to the UI thread, where checked apps are placed ahead of unchecked ones. Row
 * taps toggle a check and rewrite the saved list from arrAppList, which holds the selection while
 * arrAppListToShow holds the rows.
 */
package com.elririo.flashcolornero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elririo.flashcolornero.NotificationService3;
import com.elririo.flashcolornero.R;
import com.elririo.flashcolornero.adapter.ApplicationAdapter;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfo;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfoToShow;
import com.elririo.flashcolornero.utils.AdsGoogleAdmob;
import com.elririo.flashcolornero.utils.SharePreferenceConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MAppActivity extends  AppCompatActivity {

    /**
     * Counts taps handled by onClickListener, so only the first tap requests the full-screen ad.
     */
    int clickCount = 0;
    /**
     * The adapter reads this same list, so any change here must be followed by
     * notifyDataSetChanged before it shows on screen.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow;
    private ApplicationAdapter applicationAdapter;
    /**
     * The selection as saved in preferences; the loader replaces it with the parsed JSON, and
     * contains and remove match entries built by toApplicationInfo() through ApplicationInfo
     * equality.
     */
    private ArrayList<ApplicationInfo> arrAppList;
    /**
     * Static, so it is shared by every instance; it is set in onCreate before the loader reads it.
     */
    private static SharedPreferences sharedPreferences;
    private TextView tvCount;
    private TextView tvTitle;
    private TextView tvStatus;
    private ListView lvApp;
    private SharedPreferences.Editor editor;

    /**
     * Both lists exist before onCreate passes arrAppListToShow to the adapter and before countApp
     * reads arrAppList.
     */
    public MAppActivity(){

        arrAppListToShow = new ArrayList<ApplicationInfoToShow>();
        arrAppList = new ArrayList<ApplicationInfo>();
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            // Only the first click loads the interstitial; later clicks go straight to the switch.
            if(clickCount==0) {

                AdsGoogleAdmob.loadAdsFull(MAppActivity.this);
            }

            clickCount++;

            // The title container closes the screen, the active container opens listener settings,
            // and any other id does nothing.
            switch (v.getId()) {

                case R.id.manage_app_title_container_up:
                {
                    finish();
                    break;
                }

                case R.id.manage_app_active_container:
                {
                    openNotificationListenerSettings();
                    break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);

        AdsGoogleAdmob.loadAdsBanner(MAppActivity.this);

        sharedPreferences = getSharedPreferences(SharePreferenceConstant.KEY_DATA, MODE_PRIVATE);
        // One editor is shared by the row-click handler and the loader for every commit.
        editor = sharedPreferences.edit();

        this.findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        this.findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);
        this.tvCount = (TextView)this.findViewById(R.id.tvCount);
        this.tvTitle = (TextView)this.findViewById(R.id.manage_app_active_text_title);
        this.tvStatus = (TextView)this.findViewById(R.id.manage_app_active_text_status);
        this.lvApp = (ListView)this.findViewById(R.id.manage_app_listview);

        this.applicationAdapter = new ApplicationAdapter(MAppActivity.this, 0, this.arrAppListToShow);
        this.lvApp.setAdapter(this.applicationAdapter);

        // The loader starts after the adapter is attached, so each row it publishes is drawn as it
        // arrives.
        new LoadApplications().execute(new Void[0]);

        this.lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A checked row is unchecked; an unchecked row becomes checked, and no other row
                // changes.
                if (MAppActivity.this.arrAppListToShow.get(position).isSelected()) {
                    MAppActivity.this.arrAppListToShow.get(position).setSelected(false);
                } else {
                    for (ApplicationInfoToShow element : MAppActivity.this.arrAppListToShow) {
                        element.isSelected();
                    }
                    MAppActivity.this.arrAppListToShow.get(position).setSelected(true);
                }

                // The tapped row flips its check; arrAppList is then rebuilt from every checked
                // row, keeping the saved apps that the loader has not shown yet.
                applicationAdapter.notifyDataSetChanged();

                // Example: saved [A,B,C], rows A and B checked, C not loaded yet; tapping B
                // removes A and B to leave [C], then the re-add gives [C,A], so C stays saved.
                for (ApplicationInfoToShow element : MAppActivity.this.arrAppListToShow) {
                    MAppActivity.this.arrAppList.remove(element.toApplicationInfo());
                }

                for (ApplicationInfoToShow element : MAppActivity.this.arrAppListToShow) {

                    if (element.isSelected()) {
                        MAppActivity.this.arrAppList.add(element.toApplicationInfo());
                    }
                }

                countApp();

                // putString with null removes the key, so the next load gets the default null and
                // skips parsing.
                if (MAppActivity.this.arrAppList.isEmpty()) {

                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();

                } else {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(arrAppList));
                    editor.commit();

                }
            }
        });
    }

    /**
     * Runs every time the screen comes back, for example after the listener settings opened from
     * the active container, so the ON or OFF state follows NotificationService3.isActive.
     */
    protected void onResume() {

        if (NotificationService3.isActive) {

            this.tvTitle.setText(getString(R.string.tab_to_turn_off));
            this.tvTitle.setBackgroundColor(ContextCompat.getColor(MAppActivity.this, R.color.lollipop_seekbar_bg));
            this.tvStatus.setText("ON");

            this.tvStatus.setBackgroundColor(ContextCompat.getColor(MAppActivity.this, R.color.status_on));

        } else {

            this.tvTitle.setText(getString(R.string.tab_to_turn_on));
            this.tvTitle.setBackgroundColor(ContextCompat.getColor(MAppActivity.this, R.color.lollipop_seekbar_bg));
            this.tvStatus.setText("OFF");

            this.tvStatus.setBackgroundColor(ContextCompat.getColor(MAppActivity.this, R.color.status_off));
        }

        super.onResume();
    }



    /**
     * True when the package manager knows the package; NameNotFoundException means it is not
     * installed.
     */
    private boolean havePackageName(String pkgName) {

        try {
            getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

            return true;

        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }


    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    /**
     * Opens the notification-access screen, and if starting it throws, opens accessibility
     * settings instead; request code 0 is not handled here, and the status refresh comes from
     * onResume.
     */
    private void openNotificationListenerSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Declared with Object params, so the override forwards to the Void... overload;
     * onProgressUpdate and onPostExecute forward to update and onPost the same way.
     */
    private class LoadApplications extends AsyncTask<Object, ApplicationInfoToShow, Void> {

        private LoadApplications() {
            super();
        }

        @Override
        protected Void doInBackground(Object... params) {
            return doInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onPost(result);
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            update(values);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // Reads from the static preferences set in onCreate before execute was called.
            String arrAppStringJson = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);

            if (arrAppStringJson != null) {

                MAppActivity.this.arrAppList = new Gson().fromJson(arrAppStringJson,
                        new TypeToken<ArrayList<ApplicationInfo>>(){}.getType());

                // drop saved apps that are no longer installed
                ArrayList<ApplicationInfo> toDeleteApp = new ArrayList<ApplicationInfo>();
                // The loop walks a copy, so removing from arrAppList inside it does not break the
                // for-each iteration.
                toDeleteApp.addAll(MAppActivity.this.arrAppList);
                for (ApplicationInfo element : toDeleteApp) {
                    if (!havePackageName(element.getPackageName())) {
                        MAppActivity.this.arrAppList.remove(element);
                    }
                }

                // The pruned list is written back with the same null-when-empty rule used for row
                // taps.
                if (MAppActivity.this.arrAppList.isEmpty()) {

                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();

                } else {

                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(arrAppList));
                    editor.commit();

                }
            }

            PackageManager packageManager;
            packageManager = MAppActivity.this.getApplicationContext().getPackageManager();

            // MAIN plus LAUNCHER matches apps that have a launcher icon, and an app with two such
            // activities yields two rows with one package.
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> resolveInfoArrayList = MAppActivity.this.getApplicationContext()
                    .getPackageManager().queryIntentActivities(i, 0);
            // Cleared on the background thread before any row is published, so a reload does not
            // duplicate rows.
            MAppActivity.this.arrAppListToShow.clear();
            for (ResolveInfo ri : resolveInfoArrayList) {
                ApplicationInfoToShow applicationInfoToShow = new ApplicationInfoToShow();
                applicationInfoToShow.setName(ri.loadLabel(packageManager).toString());
                applicationInfoToShow.setIcon(ri.loadIcon(packageManager));
                applicationInfoToShow.setPackageName(ri.activityInfo.packageName);
                // Each row is handed to update on the UI thread, one at a time, in query order.
                publishProgress(new ApplicationInfoToShow[]{applicationInfoToShow});
            }
            return null;
        }

        protected void update(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow applicationInfoToShow = values[0];
            // The count is refreshed for every row and shows the size of arrAppList after pruning.
            countApp();

            if (MAppActivity.this.arrAppList.contains(applicationInfoToShow.toApplicationInfo())) {

                applicationInfoToShow.setSelected(true);

                if(!MAppActivity.this.arrAppListToShow.isEmpty()) {

                    // selected apps go before the first unselected one
                    ArrayList<ApplicationInfoToShow> toInsertApp = new ArrayList<>();
                    toInsertApp.addAll(MAppActivity.this.arrAppListToShow);

                    // Example: rows [A✓,B✓,C,D] and a checked E; the loop stops at i=2, giving
                    // [A,B,E,C,D]; if every row is checked, i reaches the size and E is appended.
                    int i = 0;
                    while (i < toInsertApp.size()) {

                        if (!toInsertApp.get(i).isSelected()) {
                            MAppActivity.this.arrAppListToShow.add(i, applicationInfoToShow);
                            break;
                        }
                        i++;
                    }

                    if(i==toInsertApp.size()){
                        MAppActivity.this.arrAppListToShow.add(applicationInfoToShow);
                    }

                } else {

                    MAppActivity.this.arrAppListToShow.add(0, applicationInfoToShow);
                }

            } else {

                // Unchecked apps are added at the end in the order the query returned them.
                MAppActivity.this.arrAppListToShow.add(applicationInfoToShow);
            }

            applicationAdapter.notifyDataSetChanged();
        }

        protected void onPost(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the number of selected apps, or an empty label when there are none.
     */
    private void countApp() {
        if (this.tvCount != null && this.arrAppList != null) {
            this.tvCount.setText(this.arrAppList.size() <= 0 ? "" : String.valueOf(this.arrAppList.size()));
        }
    }
}
