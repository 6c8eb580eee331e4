/*
 * Tests StoreUtils' in-app store flow against the billing service that Host binds: setup's product
 * query, buying through the purchase screen, verification on the GL thread, consuming with sale
 * tracking, and setup when no billing service can be bound. Before each launch Host.billing lists
 * two products, and buy hands the purchase result back through onActivityResult as a device would.
 * Engine calls are read with Engine.await, and sales are counted from the tracker's log lines.
 */
package com.minelor.spartanwar.utils.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.minelor.spartanwar.Engine;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.Host;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Store.class })
public class StoreTest {
	static final String SKU = "ge_10_darkmatter";
	GameActivity activity;

	@Before
	public void setUp() throws Exception {
		Engine.calls.clear();
		Host.setUpPhone();
		// Listed before launch so setup's inventory query finds both products and their prices.
		Host.billing.addProduct(SKU, "$0.99");
		Host.billing.addProduct("enigma_box", "$1.99");
	}

	/**
	 * Launches the game, then runs the main looper until setup's inventory query has come back.
	 */
	void launch() throws Exception {
		activity = Host.launch().get();
		// Polls up to about 10 s, idling the main looper, until the query result has filled in
		// SKU's details.
		for (int i = 0; i < 1000 && !StoreUtils.inventory.hasDetails(SKU); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Buys SKU and hands the purchase screen's answer to the activity, as the device does.
	 */
	Intent buy() throws Exception {
		StoreUtils.buy(SKU, "payload");
		Intent data = Host.billing.purchaseResult();
		// The request code is the one StoreUtils used to start the purchase screen; RESPONSE_CODE
		// 0 maps to RESULT_OK, and any other code, or a missing one read as 1, to RESULT_CANCELED.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				data.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		return data;
	}

	static String verifyCall(Intent data) throws Exception {
		// Built from the result's signature and the purchaseToken inside its purchase JSON, so it
		// matches only this purchase.
		return "verifyGPV3Purchase(" + SKU + ", " + data.getStringExtra("INAPP_DATA_SIGNATURE") + ", "
				+ new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken") + ") on GL";
	}

	/**
	 * Runs the main looper, with its delayed posts, until SKU has left the inventory; returns the
	 * sales tracked so far.
	 */
	static int consumedThenSales() throws Exception {
		for (int i = 0; i < 1000 && StoreUtils.inventory.hasPurchase(SKU); i++) {
			Thread.sleep(10);
			// Each pass moves the looper clock one second ahead, so delayed posts in the consume
			// path run without waiting in real time.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertFalse(StoreUtils.inventory.hasPurchase(SKU));
		int sales = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAppTracker")) {
			// Only this exact line counts as a sale, so a tracked sale of another price or
			// currency adds nothing.
			sales += item.msg.equals("measureAction Purchase 0.99 USD") ? 1 : 0;
		}
		return sales;
	}

	@Test
	public void setupQueriesTheProductsThatRequestProductDataHandsToTheEngine() throws Exception {
		launch();
		// LinkedHashSet keeps the order asked, so names and prices come back paired in that order.
		StoreUtils.requestProductData(new LinkedHashSet<String>(Arrays.asList(SKU, "enigma_box")));
		assertEquals("productDataReceived([ge_10_darkmatter, enigma_box], [$0.99, $1.99])",
				Engine.await("productDataReceived"));
	}

	@Test
	public void unpaidBuyStopsLoadingOnGlThread() throws Exception {
		launch();
		// Without setPaid, the result is not a payment: loading stops and nothing enters the
		// inventory.
		buy();
		assertEquals("stopLoading() on GL", Engine.await("stopLoading"));
		assertFalse(StoreUtils.inventory.hasPurchase(SKU));
	}

	@Test
	public void paidBuyShowsDialog7AndIsVerifiedOnGlThread() throws Exception {
		launch();
		Host.billing.setPaid(true);
		Intent data = buy();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.PleaseWait), shadowOf(dialog).getMessage());
		assertEquals(verifyCall(data), Engine.await("verifyGPV3Purchase"));
	}

	@Test
	public void consumeErasesThePurchaseAndTracksTheSaleOnlyWherePayChecked() throws Exception {
		launch();
		Host.billing.setPaid(true);
		// The second buy can go ahead only because the first purchase was consumed and left the
		// inventory.
		buy();
		StoreUtils.consumePurchase(SKU, false);
		assertEquals(0, consumedThenSales());
		buy();
		StoreUtils.consumePurchase(SKU, true);
		// With the flag false the sale count stays 0; with true it is 1, so only consumes whose
		// flag is set are tracked.
		assertEquals(1, consumedThenSales());
	}

	@Test
	public void ownedUnconsumedPurchaseIsVerifiedAfterGameLoading() throws Exception {
		Host.billing.setPaid(true);
		// Bought on the billing service before launch, so setup finds an owned, unconsumed
		// purchase.
		Host.billing.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), SKU, "inapp", "payload");
		Intent data = Host.billing.purchaseResult();
		launch();
		Host.drainGlThread(activity);
		// Nothing is verified while the game is still loading.
		assertTrue(Engine.calls.isEmpty());
		CommonUtils.onGameLoadingFinished();
		// Moves the clock ten seconds so a delayed verification post runs.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(verifyCall(data), Engine.await("verifyGPV3Purchase"));
	}

	@Test
	public void withoutBillingServiceSetupReportsTheFailureAndBuyDoesNothing() throws Exception {
		// Binding for this action now fails, as on a phone without Play's billing service.
		shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		activity = Host.launch().get();
		assertTrue(ShadowLog.getLogsForTag("StoreUtils").get(0).msg.contains("Billing service unavailable"));
		StoreUtils.buy(SKU, "payload");
		ShadowLooper.idleMainLooper();
		Host.drainGlThread(activity);
		// No purchase screen was started and no engine call was made.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(Engine.calls.isEmpty());
	}
}
