package com.minelor.spartanwar.google.gcm;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.utils.system.AppLog;

/**
 * Registers the device for push messages once the player has logged in. A kept registration id
 * goes to the engine at once; otherwise the request is sent and GCMIntentService hears the answer.
 */
public class GcmHelper {
	/**
	 * The sender id that registering uses and GCMIntentService is built with.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static void register(Activity activity) {
		try {
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
		} catch (RuntimeException e) {
			// a device or build that cannot take push messages plays on without them
			AppLog.logException("GcmHelper", e);
			return;
		}

		String regId = GCMRegistrar.getRegistrationId(activity);
		if (regId.length() == 0) {
			GCMRegistrar.register(activity, SENDER_ID);
		} else {
			GCMServerUtils.register(activity, regId);
		}
	}
}
