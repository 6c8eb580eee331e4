package com.minelor.spartanwar.google.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service describes it: its JSON data and the signature of that
 * data.
 */
public class Purchase {
	private final String json;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.json = json;
		this.signature = signature;
		this.sku = data.getString("productId");
		this.token = data.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getSignature() {
		return signature;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
