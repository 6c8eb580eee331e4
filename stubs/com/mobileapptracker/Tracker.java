package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the MobileAppTracking SDK's install receiver: it logs the referrer.
 */
public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MobileAppTracker", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
