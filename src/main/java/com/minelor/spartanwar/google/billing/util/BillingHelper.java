/*
 * Wraps one activity's binding to the Play billing service. startSetup binds the service, and
 * onServiceConnected stores the service stub, asks whether one-time products are supported and
 * reports to setupListener. queryInventory, launchPurchaseFlow and the consume and query tasks
 * then call that stub, the tasks from their own threads, posting their results back through
 * mainHandler. A purchase takes two steps: launchPurchaseFlow stores the request code and
 * listener, and the result of the started intent has to be passed to handleActivityResult, which
 * clears the listener so each flow is reported once. dispose unbinds and resets this state.
 */
package com.minelor.spartanwar.google.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.minelor.spartanwar.google.billing.util.model.Inventory;
import com.minelor.spartanwar.google.billing.util.model.SkuDetails;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3, one-time products): binds it, queries the
 * owned purchases and the products' details, starts the purchase flow and reads its result, and
 * consumes purchases. Every listener hears the outcome on the main thread.
 */
public class BillingHelper implements ServiceConnection {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are made here rather than by the service: -1001 for a failed remote call,
	 * -1002 for an unreadable result, -1004 for a buy intent that could not be started.
	 */
	static final int ERROR_REMOTE = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_SEND_INTENT = -1004;
	static final String ITEM_TYPE = "inapp";
	static final int API_VERSION = 3;

	final Activity activity;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	IInAppBillingService service = null;
	/**
	 * Records whether bindService succeeded, so dispose unbinds only a connection that exists.
	 */
	private boolean bound = false;
	private boolean setupDone = false;
	private OnSetupFinishedListener setupListener = null;
	/**
	 * These two are set by launchPurchaseFlow only after the service returns a buy intent;
	 * handleActivityResult matches results on the code.
	 */
	private int purchaseRequestCode = 0;
	private OnPurchaseFinishedListener purchaseListener = null;

	public BillingHelper(Activity activity) {
		this.activity = activity;
	}

	public void startSetup(OnSetupFinishedListener listener) {
		setupListener = listener;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package limits the bind to the Play Store app's billing service.
		intent.setPackage("com.android.vending");
		bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		// When the bind fails, the listener hears it at once on the calling thread, and
		// onServiceConnected never runs.
		if (!bound) {
			listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		int response;
		try {
			response = service.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE);
		} catch (Exception e) {
			AppLog.logException("BillingHelper", e);
			response = ERROR_REMOTE;
		}
		// Only response 0 marks setup as done; a thrown exception counts as ERROR_REMOTE. For
		// example, a device answering 3 gets setupDone false and the message that billing is not
		// supported.
		setupDone = response == RESULT_OK;
		setupListener.onSetupFinished(new BillingResult(response,
				setupDone ? "Setup successful." : "In-app billing is not supported."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The system dropped the connection, so the stub is cleared and setup must be run again
		// before further calls.
		service = null;
		setupDone = false;
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/**
	 * Runs the query on a thread of its own. The details are asked for the given products and the
	 * owned ones when querySkuDetails is true.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List moreSkus,
			QueryInventoryFinishedListener listener) {
		new Thread(new InventoryQueryTask(this, querySkuDetails, moreSkus, listener)).start();
	}

	/**
	 * Reads the owned purchases and the details into inv, and returns the service's response code.
	 */
	int queryInventory(Inventory inv, boolean querySkuDetails, List moreSkus) throws Exception {
		String packageName = activity.getPackageName();
		// The null continuation token asks for the first batch of owned purchases.
		Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE, null);
		int response = getResponseCode(owned);
		if (response != RESULT_OK) {
			return response;
		}
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists run in parallel: index i in both describes the same
		// purchase.
		for (int i = 0; i < data.size(); i++) {
			inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
		}
		if (!querySkuDetails) {
			return RESULT_OK;
		}
		// The details query covers every owned product plus moreSkus; one owned "gold" with
		// moreSkus ["gems"] asks for both.
		ArrayList<String> skus = new ArrayList<String>();
		for (Purchase p : inv.getAllPurchases()) {
			skus.add(p.getSku());
		}
		if (moreSkus != null) {
			skus.addAll(moreSkus);
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE, query);
		response = getResponseCode(details);
		// A failed details query still leaves the owned purchases in inv; only the returned code
		// tells the caller.
		if (response == RESULT_OK) {
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return response;
	}

	/**
	 * Asks the service for the buy intent and starts it for a result; handleActivityResult reads
	 * that result. A refused request is reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String payload) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, act.getPackageName(), sku, ITEM_TYPE, payload);
			int response = getResponseCode(buy);
			if (response != RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			// The empty fill-in Intent and the zero flags add nothing to the buy intent.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			AppLog.logException("BillingHelper", e);
			listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT, "Failed to send intent."), null);
		}
	}

	/**
	 * Returns false for a result that is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one arriving when no flow is pending, is left for
		// the caller to handle.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before any callback, so a repeated result for the same flow
		// returns false.
		purchaseListener = null;
		if (data == null) {
			listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
			// A user who backs out gives a non-OK resultCode with response 0, which is reported as
			// RESULT_USER_CANCELED (1); a service error code is passed on unchanged.
			listener.onPurchaseFinished(new BillingResult(response == RESULT_OK ? RESULT_USER_CANCELED : response,
					"Purchase not completed, result code " + resultCode), null);
			return true;
		}
		// Unparsable data, or data without productId or purchaseToken, ends as ERROR_BAD_RESPONSE.
		try {
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
		} catch (Exception e) {
			AppLog.logException("BillingHelper", e);
			listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		new Thread(new ConsumeTask(this, purchase, listener)).start();
	}

	public void dispose() {
		if (bound) {
			activity.unbindService(this);
			bound = false;
		}
		service = null;
		setupDone = false;
		purchaseListener = null;
	}

	/**
	 * A missing RESPONSE_CODE means OK, as the service leaves it out then.
	 */
	static int getResponseCode(Bundle bundle) {
		// A null bundle, such as a result Intent without extras, counts as OK too.
		return bundle == null ? RESULT_OK : bundle.getInt("RESPONSE_CODE", RESULT_OK);
	}
}
