package com.minelor.spartanwar.google.billing.util.model;

import com.minelor.spartanwar.google.billing.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the billing service found: the details of the products asked for and the
 * purchases owned and not yet consumed, each by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public void addSkuDetails(SkuDetails sd) {
		details.put(sd.getSku(), sd);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	/**
	 * The ids of all products whose details are known.
	 */
	public List<String> getAllSkus() {
		return new ArrayList<String>(details.keySet());
	}

	public void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public void erasePurchase(String sku) {
		purchases.remove(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}
