package com.minelor.spartanwar.google.billing.util;

/**
 * Hears on the main thread whether BillingHelper.startSetup has reached the billing service.
 */
public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
