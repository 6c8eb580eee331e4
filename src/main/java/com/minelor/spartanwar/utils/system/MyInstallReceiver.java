/*
 * Forwards each broadcast it receives, with the same context and intent, to three third-party
 * install-tracking receivers in turn, logging before the first and after the second.
 */
package com.minelor.spartanwar.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.AdX.tag.AdXAppTracker;
import com.mobileapptracker.Tracker;

public class MyInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logDebug(MyInstallReceiver.class.getSimpleName(),
				"MyInstallReceiver recived");
		// Each tracker gets a fresh receiver object, and an exception from one stops those after
		// it.
		com.mobileapptracker.Tracker mat = new com.mobileapptracker.Tracker();
		mat.onReceive(context, intent);
		new AdXAppTracker().onReceive(context, intent);
		AppLog.logDebug(MyInstallReceiver.class.getSimpleName(),
				"Appflyers Collect Install");
		// appflyer
		com.evtelin.InstallTrackingReceiver installTrackingReceiver = new com.evtelin.InstallTrackingReceiver();
		installTrackingReceiver.onReceive(context, intent);
	}
}
