/*
 * Runnable that, when run, only calls StoreUtils.stopLoading; the listener it is built with is
 * stored but not read here.
 */
package com.minelor.spartanwar.utils.store;

class PurchaseFailedRunnable implements Runnable {
	final PurchaseFinishedListener listener;

	PurchaseFailedRunnable(PurchaseFinishedListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		StoreUtils.stopLoading();
	}
}
