/*
 * Runnable whose whole work is calling NotificationUtils.releaseJNI on the thread that runs it.
 */
package com.minelor.spartanwar.utils.notification;

final class ReleaseJniTask implements Runnable {
	@Override
	public void run() {
		NotificationUtils.releaseJNI();
	}
}
