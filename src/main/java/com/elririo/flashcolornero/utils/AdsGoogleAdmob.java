package com.elririo.flashcolornero.utils;

import android.app.Activity;
import android.view.View;

import com.elririo.flashcolornero.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Static holders for the latest interstitial and banner. Each load replaces the one stored before.
 */
public class AdsGoogleAdmob {
    private static InterstitialAd interstitialAd;
    public static AdView adView;

    public static InterstitialAd newInterstitialAd(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it finishes loading, with no separate show
                // call needed.
                AdsGoogleAdmob.showAdsFull();
            }
        });
        return interstitialAd;
    }

    public static void loadAdsFull(Activity activity) {
        // Replaces any earlier interstitial, so showAdsFull only ever shows the latest one.
        interstitialAd = newInterstitialAd(activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showAdsFull() {
        // Does nothing until the current interstitial has loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void loadAdsBanner(Activity activity) {
        // Requires the activity layout to contain R.id.adsView.
        adView = (AdView) activity.findViewById(R.id.adsView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the banner is hidden and a new request is sent at once. onAdLoaded
                // makes it visible again.
                adView.setVisibility(View.GONE);
                // Code to be executed when an ad request fails.
                if (adView != null) {
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    adView.loadAd(adRequest2);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }
}
