/*
 * Queued through glView after a successful purchase, passes the purchase's SKU, signature and
 * URL-encoded token to native verification.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.util.Purchase;

import java.net.URLEncoder;

class PurchaseVerifyRunnable implements Runnable {
	final PurchaseFinishedListener listener;
	final Purchase purchase;

	PurchaseVerifyRunnable(PurchaseFinishedListener listener, Purchase purchase) {
		super();
		this.listener = listener;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		StoreUtils.verifyGPV3Purchase(this.purchase.getSku(),
				this.purchase.getSignature(), URLEncoder.encode(this.purchase
						.getToken()));
	}
}
