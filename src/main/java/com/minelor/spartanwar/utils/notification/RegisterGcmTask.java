/*
 * Runnable queued on the GL thread that hands the GCM registration id to native registeGCM.
 */
package com.minelor.spartanwar.utils.notification;

final class RegisterGcmTask implements Runnable {
	final String registrationId;
	RegisterGcmTask(String registrationId) {
		this.registrationId = registrationId;
	}
	@Override
	public void run() {
		NotificationUtils.registeGCM(registrationId);
	}
}
