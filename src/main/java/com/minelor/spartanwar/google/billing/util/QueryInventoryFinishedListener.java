package com.minelor.spartanwar.google.billing.util;

import com.minelor.spartanwar.google.billing.util.model.Inventory;

/**
 * Hears on the main thread the owned purchases and the product details that were asked for.
 */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inv);
}
