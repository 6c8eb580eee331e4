/*
 * Waits for billing setup, then queries the inventory for the product list built in setup, with
 * results going to QueryInventoryListener. A failed setup is only logged, and no query is made.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.util.BillingResult;
import com.minelor.spartanwar.google.billing.util.OnSetupFinishedListener;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.ArrayList;

final class SetupFinishedListener implements OnSetupFinishedListener {
	final ArrayList skuList;

	SetupFinishedListener(ArrayList skuList) {
		this.skuList = skuList;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			AppLog.logError("StoreUtils",
					    "Problem setting up in-app billing: " + result);
			return;
		}
		StoreUtils.billingHelper.queryInventoryAsync(true, skuList, StoreUtils.inventoryListener);
	}
}
