/*
 * Calls the native releaseJNI; release queues it through glView.
 */
package com.minelor.spartanwar.utils.store;

final class ReleaseJniRunnable implements Runnable {

	@Override
	public void run() {
		StoreUtils.releaseJNI();
	}
}
