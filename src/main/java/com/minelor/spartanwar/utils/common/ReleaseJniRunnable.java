package com.minelor.spartanwar.utils.common;

final class ReleaseJniRunnable implements Runnable {

	/**
	 * Queued onto the GL thread by release when the activity is released.
	 */
	@Override
	public void run() {
		CommonUtils.releaseJNI();
	}

}
