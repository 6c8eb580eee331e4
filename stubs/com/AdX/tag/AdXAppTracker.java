package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the AD-X SDK's install receiver: it logs the referrer.
 */
public class AdXAppTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AdX", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
