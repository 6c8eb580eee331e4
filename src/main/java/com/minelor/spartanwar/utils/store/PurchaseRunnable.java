/*
 * Launches the purchase flow on the UI thread for one product and payload, and routes the result
 * to the shared PurchaseFinishedListener.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.AppLog;

final class PurchaseRunnable implements Runnable {
	final String productId;
	final String developerPayload;

	PurchaseRunnable(String productId, String developerPayload) {
		this.productId = productId;
		this.developerPayload = developerPayload;
	}

	@Override
	public void run() {
		try {
			// The pre-increment gives each flow a fresh code above 12345, which
			// handleActivityResult relies on.
			StoreUtils.billingHelper.launchPurchaseFlow(GameActivity.currentActivity, productId,
					++StoreUtils.requestCode, StoreUtils.purchaseListener,
					developerPayload);

		} catch (Exception e) {
			// If launching throws, the native stopLoading is queued through glView and the
			// exception is logged.
			GameActivity.currentActivity.glView
					.queueEvent(new StopLoadingRunnable(this));
			AppLog.logException("StoreUtils", e);
		}
	}

}
