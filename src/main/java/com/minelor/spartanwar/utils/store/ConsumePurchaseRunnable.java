/*
 * Consumes the inventory's purchase for one SKU, reporting to the shared ConsumeFinishedListener.
 * consumePurchase posts it with a growing delay.
 */
package com.minelor.spartanwar.utils.store;

final class ConsumePurchaseRunnable implements Runnable {
	final String sku;

	ConsumePurchaseRunnable(String sku) {
		this.sku = sku;
	}

	@Override
	public void run() {
		StoreUtils.billingHelper.consumeAsync(StoreUtils.inventory.getPurchase(sku),
				StoreUtils.consumeListener);
	}
}
