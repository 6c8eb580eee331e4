package com.minelor.spartanwar.google.billing.util;

import com.minelor.spartanwar.utils.system.AppLog;

/**
 * Runs twice: first on its own thread, where the service consumes the purchase by its token, then
 * on the main thread, where the listener hears the result.
 */
final class ConsumeTask implements Runnable {
	final BillingHelper helper;
	final Purchase purchase;
	final OnConsumeFinishedListener listener;
	private BillingResult result = null;

	ConsumeTask(BillingHelper helper, Purchase purchase, OnConsumeFinishedListener listener) {
		this.helper = helper;
		this.purchase = purchase;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (result != null) {
			listener.onConsumeFinished(purchase, result);
			return;
		}
		try {
			int response = helper.service.consumePurchase(BillingHelper.API_VERSION,
					helper.activity.getPackageName(), purchase.getToken());
			result = new BillingResult(response, response == BillingHelper.RESULT_OK
					? "Successfully consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
		} catch (Exception e) {
			AppLog.logException("BillingHelper", e);
			result = new BillingResult(BillingHelper.ERROR_REMOTE, "Error consuming purchase: " + e);
		}
		helper.mainHandler.post(this);
	}
}
