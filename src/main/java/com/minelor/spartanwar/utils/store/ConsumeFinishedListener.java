/*
 * Handles the end of a consumption. On success, the purchase leaves the shared inventory, and the
 * sale is tracked unless its SKU was marked as a test. On failure, only the error is logged.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.util.BillingResult;
import com.minelor.spartanwar.google.billing.util.OnConsumeFinishedListener;
import com.minelor.spartanwar.google.billing.util.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

final class ConsumeFinishedListener implements OnConsumeFinishedListener {

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		AppLog.logDebug("StoreUtils", "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (result.isSuccess()) {
			AppLog.logDebug("StoreUtils", "Consumption successful. Provisioning.");
			StoreUtils.inventory.erasePurchase(purchase.getSku());
			// remove returns true only for a SKU that consumePurchase marked, and it clears that
			// mark as well, so each mark skips tracking exactly once.
			if (!StoreUtils.testOrderIds.remove(purchase.getSku())) {
				StoreUtils.trackPurchase(purchase);

			} else {
				AppLog.logDebug("StoreUtils", String.format("order: %s is from test, do not need to be tracked", purchase));
			}
		} else {
			// handle error
			AppLog.logError("StoreUtils", "Consumption faild. Error info: " + result.getMessage());
		}
	}
}
