/*
 * Shows the splash layout for three seconds while an interstitial loads, then opens FirstActivity,
 * finishes itself, and shows the ad only if it has loaded by then. LoadAd runs before the timer
 * starts, so mInterstitialAd is set by the time showInterstitial reads it.
 */
package com.elririo.flashcolornero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.elririo.flashcolornero.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        LoadAd();



        // The timer runs 3000 ms with a tick every 1000 ms; the ticks are ignored and only
        // onFinish acts.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                startActivity(new Intent(Splash.this, FirstActivity.class));

                finish();

                showInterstitial();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Leaving before the countdown ends opens nothing and shows no ad.
        timer.cancel();
        super.onDestroy();
    }


    private void showInterstitial(){

        // If the ad has not loaded when the three seconds end, nothing is shown.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }

    }


    public void LoadAd(){

        mInterstitialAd = new InterstitialAd(Splash.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


}
