/*
 * Keeps one inventory and its outcome between a background query and the main-thread callback;
 * whether result is still null decides which half of the work a run performs.
 */
package com.minelor.spartanwar.google.billing.util;

import com.minelor.spartanwar.google.billing.util.model.Inventory;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.List;

/**
 * Runs twice: first on its own thread, where it queries the service, then on the main thread,
 * where the listener hears the result.
 */
final class InventoryQueryTask implements Runnable {
	final BillingHelper helper;
	final boolean querySkuDetails;
	final List moreSkus;
	final QueryInventoryFinishedListener listener;
	/**
	 * Filled by queryInventory. After a failure, the listener still gets this object with whatever
	 * was added before the failure.
	 */
	private final Inventory inventory = new Inventory();
	/**
	 * Set on both the success and the exception path before posting, so the posted run always
	 * takes the callback branch.
	 */
	private BillingResult result = null;

	InventoryQueryTask(BillingHelper helper, boolean querySkuDetails, List moreSkus,
			QueryInventoryFinishedListener listener) {
		this.helper = helper;
		this.querySkuDetails = querySkuDetails;
		this.moreSkus = moreSkus;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (result != null) {
			listener.onQueryInventoryFinished(result, inventory);
			return;
		}
		try {
			int response = helper.queryInventory(inventory, querySkuDetails, moreSkus);
			result = new BillingResult(response, response == BillingHelper.RESULT_OK
					? "Inventory refresh successful." : "Error refreshing inventory.");
		} catch (Exception e) {
			AppLog.logException("BillingHelper", e);
			result = new BillingResult(BillingHelper.ERROR_REMOTE, "Error refreshing inventory: " + e);
		}
		// Posting this same object to the main looper schedules the second run.
		helper.mainHandler.post(this);
	}
}
