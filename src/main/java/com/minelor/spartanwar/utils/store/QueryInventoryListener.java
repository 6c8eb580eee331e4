/*
 * Stores the result of the inventory query started after setup. On failure, the previous inventory
 * stays in place; at first this is the empty one from setup, so requestProductData sends nothing.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.util.BillingResult;
import com.minelor.spartanwar.google.billing.util.QueryInventoryFinishedListener;
import com.minelor.spartanwar.google.billing.util.model.Inventory;
import com.minelor.spartanwar.utils.system.AppLog;

final class QueryInventoryListener implements QueryInventoryFinishedListener {

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
		if (result.isFailure()) {
			// handle failure
			AppLog.logError("StoreUtils", "Failed to query inventory: " + result);
		} else {
			AppLog.logDebug("StoreUtils","Query inventory was successful.");
			StoreUtils.inventory = inv;
		}
	}
}
