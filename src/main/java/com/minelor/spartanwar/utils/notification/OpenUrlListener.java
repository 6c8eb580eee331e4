/*
 * Dialog button listener that opens its URL with an ACTION_VIEW intent from the stored context. If
 * starting the activity fails, for instance because no app handles the URL, the exception is
 * logged instead of crashing the app.
 */
package com.minelor.spartanwar.utils.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.minelor.spartanwar.utils.system.AppLog;

final class OpenUrlListener implements android.content.DialogInterface.OnClickListener {
	final String url;
	final Context context;
	OpenUrlListener(String url, Context context) {
		this.url = url;
		this.context = context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent("android.intent.action.VIEW",
				Uri.parse(this.url));
		try {
			this.context.startActivity(i);
		} catch (Exception e) {
			AppLog.logException("NotificationUtils", e);
		}
	}
}
