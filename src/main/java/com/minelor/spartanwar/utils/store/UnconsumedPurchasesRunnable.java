/*
 * Runs on mainHandler ten seconds after verifyUnverifiedPurchases, and queues one verification
 * through glView for each purchase that passes checkPurchasePayload.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.util.Purchase;

import java.util.List;

final class UnconsumedPurchasesRunnable implements Runnable {
	final List pIds;

	UnconsumedPurchasesRunnable(List pIds) {
		this.pIds = pIds;
	}

	@Override
	public void run() {
		// The raw list comes from inventory.getAllPurchases, so each element is a Purchase.
		for (Purchase pId : (List<Purchase>) pIds) {
			if (StoreUtils.checkPurchasePayload(pId)) {
				GameActivity.currentActivity.glView.queueEvent(new UnconsumedPurchaseVerifyRunnable(this, pId));
			}
		}
	}
}
