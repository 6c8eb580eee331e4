/*
 * Receives the result of a purchase flow. A failure queues a PurchaseFailedRunnable through
 * glView. A purchase that passes checkPurchasePayload is added to the shared inventory, a dialog
 * is shown, and native verification is queued through glView.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.util.BillingResult;
import com.minelor.spartanwar.google.billing.util.OnPurchaseFinishedListener;
import com.minelor.spartanwar.google.billing.util.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener {

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		AppLog.logDebug("StoreUtils", "Purchase finished: " + result + ", purchase: " + purchase);
		if (result.isFailure()) {
			AppLog.logError("StoreUtils", String.format("Purchase failed, error info: %s", result.getMessage()));
			GameActivity.currentActivity.glView.queueEvent(new PurchaseFailedRunnable(this));
			return;
		}
		// A rejected purchase returns here without being recorded, verified or sent down the
		// failure path.
		if (!StoreUtils.checkPurchasePayload(purchase)) {
			AppLog.logError("StoreUtils", "Error purchasing: verifyDeveloperPayload failed.");
			return;
		}

		// Purchased successfully
		StoreUtils.inventory.addPurchase(purchase);
		GameActivity.currentActivity.showDialog(7);
		// Verification is queued only after addPurchase because consumePurchase ignores SKUs the
		// inventory does not hold.
		GameActivity.currentActivity.glView.queueEvent(new PurchaseVerifyRunnable(this, purchase));
	}
}
