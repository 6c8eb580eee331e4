package com.minelor.spartanwar.google.billing.util;

/**
 * Hears on the main thread whether a purchase was consumed.
 */
public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
