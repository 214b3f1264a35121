/*
 * Shows the home layout and sends each tap on one of its two entries to a screen: the call and SMS
 * entry starts MainActivity, the apps entry starts MAppActivity.
 */
package com.elririo.flashcolornero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elririo.flashcolornero.R;

/**
 * Home screen opened by Splash: one entry for the call and SMS settings, one for the apps whose
 * notifications flash.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * One listener serves both entries and chooses the target by view id; a view with any other id
     * does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_call_sms:
                    startActivity(new Intent(FirstActivity.this, MainActivity.class));
                    break;
                case R.id.first_apps:
                    startActivity(new Intent(FirstActivity.this, MAppActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // Both lookups need the layout set just above, since findViewById searches only the
        // inflated content.
        findViewById(R.id.first_call_sms).setOnClickListener(onClickListener);
        findViewById(R.id.first_apps).setOnClickListener(onClickListener);
    }
}
