/*
 * Queued by PurchaseRunnable when launching a purchase throws; calls the native stopLoading.
 */
package com.minelor.spartanwar.utils.store;

class StopLoadingRunnable implements Runnable {
	final PurchaseRunnable purchaseTask;

	StopLoadingRunnable(PurchaseRunnable purchaseTask) {
		super();
		this.purchaseTask = purchaseTask;
	}

	@Override
	public void run() {
		StoreUtils.stopLoading();
	}
}
