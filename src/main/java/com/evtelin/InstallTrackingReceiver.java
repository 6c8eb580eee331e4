package com.evtelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the INSTALL_REFERRER broadcast and keeps its referrer, in memory and in the preferences,
 * for the next tracking request.
 */
public class InstallTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        TrackerSettings.getInstance().setReferrer(referrer);
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer).commit();
    }
}
