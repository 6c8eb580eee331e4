package com.minelor.spartanwar.google.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.GCMIntentService;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.notification.NotificationUtils;

/**
 * The game server's side of a registration. The engine takes the id to the server, and Lua
 * confirms it through NotificationUtils.onRegistedGCMOnServer.
 */
public class GCMServerUtils {
	/**
	 * Without a running game the id stays with the registrar until the next login.
	 */
	public static void register(Context context, String regId) {
		if (GameActivity.currentActivity != null) {
			NotificationUtils.postRegisterGcm(regId);
		}
	}

	public static void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * The game is going away: a GCM error that arrives later has no game to show its dialog in.
	 */
	public static void release() {
		GCMIntentService.suppressErrors = true;
	}
}
