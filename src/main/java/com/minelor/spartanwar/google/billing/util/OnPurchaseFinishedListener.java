package com.minelor.spartanwar.google.billing.util;

/**
 * Hears on the main thread how a purchase flow ended; purchase is null unless it succeeded.
 */
public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
