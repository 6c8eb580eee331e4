package com.minelor.spartanwar.google.billing.util.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service gives them; the price is formatted for display.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.sku = data.getString("productId");
		this.price = data.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
