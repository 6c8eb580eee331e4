package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK, with only the members the game calls. It logs and reaches no
 * network. A shown interstitial or more-apps page counts as open until the back key closes it.
 */
public class Chartboost {
    private static final Chartboost shared = new Chartboost();
    private ChartboostDelegate delegate = null;
    private boolean adOpen = false;

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
        this.adOpen = false;
        Log.d("Chartboost", "onCreate, app id: " + appId);
    }

    public void onStart(Activity activity) {
        Log.d("Chartboost", "onStart");
    }

    public void startSession() {
        Log.d("Chartboost", "startSession");
    }

    public void cacheMoreApps() {
        Log.d("Chartboost", "cacheMoreApps");
    }

    public void cacheInterstitial() {
        Log.d("Chartboost", "cacheInterstitial");
    }

    public void showInterstitial() {
        showInterstitial("Default");
    }

    /**
     * The delegate is asked first; it may keep the interstitial from showing.
     */
    public void showInterstitial(String location) {
        if (delegate == null || delegate.shouldDisplayInterstitial(location)) {
            adOpen = true;
            Log.d("Chartboost", "showInterstitial: " + location);
        }
    }

    public void showMoreApps() {
        adOpen = true;
        Log.d("Chartboost", "showMoreApps");
    }

    /**
     * True when an ad of its own was open: the key closed it.
     */
    public boolean onBackPressed() {
        boolean wasOpen = adOpen;
        adOpen = false;
        return wasOpen;
    }

    public void onStop(Activity activity) {
        Log.d("Chartboost", "onStop");
    }

    public void onDestroy(Activity activity) {
        delegate = null;
        adOpen = false;
    }
}
