/*
 * Verifies one purchase still held in the inventory by passing its SKU, signature and URL-encoded
 * token to native verification. UnconsumedPurchasesRunnable queues one of these per purchase
 * through glView.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.util.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

import java.net.URLEncoder;

class UnconsumedPurchaseVerifyRunnable implements Runnable {
	final UnconsumedPurchasesRunnable parentTask;
	final Purchase purchase;

	UnconsumedPurchaseVerifyRunnable(UnconsumedPurchasesRunnable parentTask,
			Purchase purchase) {
		super();
		this.parentTask = parentTask;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		AppLog.logDebugChunked("StoreUtils", "start verifyGPV3Purchase in java");
		StoreUtils.verifyGPV3Purchase(this.purchase.getSku(),
				this.purchase.getSignature(), URLEncoder.encode(this.purchase
						.getToken()));
	}
}
