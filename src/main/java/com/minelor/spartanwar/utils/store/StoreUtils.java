/*
 * Wraps in-app billing for the game. setup builds a BillingHelper and an empty Inventory,
 * SetupFinishedListener then queries the fixed product list, and QueryInventoryListener swaps in
 * the result. buy hands a PurchaseRunnable to the UI thread, and PurchaseFinishedListener records
 * the purchase and queues native verification. consumePurchase schedules consumption on
 * mainHandler, after which ConsumeFinishedListener erases the purchase and tracks the sale unless
 * the SKU was marked as a test. The package-level static fields are shared with those helper
 * classes, so setup must run before buy, consumePurchase or requestProductData.
 */
package com.minelor.spartanwar.utils.store;

import android.content.Intent;
import android.text.TextUtils;

import com.AdX.tag.AdXConnect;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.util.BillingHelper;
import com.minelor.spartanwar.google.billing.util.OnConsumeFinishedListener;
import com.minelor.spartanwar.google.billing.util.OnPurchaseFinishedListener;
import com.minelor.spartanwar.google.billing.util.Purchase;
import com.minelor.spartanwar.google.billing.util.QueryInventoryFinishedListener;
import com.minelor.spartanwar.google.billing.util.model.Inventory;
import com.minelor.spartanwar.google.billing.util.model.SkuDetails;
import com.minelor.spartanwar.utils.system.AppLog;
import com.evtelin.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreUtils {
    static BillingHelper billingHelper = null;
    /**
     * Replaced wholesale by QueryInventoryListener on a successful query; PurchaseFinishedListener
     * adds entries and ConsumeFinishedListener erases them.
     */
    static Inventory inventory = null;
    /**
     * PurchaseRunnable pre-increments this, so the first flow uses 12346 and every flow code
     * exceeds 12345, as handleActivityResult expects.
     */
    static int requestCode = 12345;
    /**
     * SKUs whose consumption must not be tracked: consumePurchase adds them when payChecked is
     * false, and ConsumeFinishedListener removes each one once.
     */
    static HashSet<String> testOrderIds = new HashSet<String>();
    static OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener();
    /**
     * Grows by 100 with every scheduled consumption and nothing in this class resets it.
     */
    private static long nextPurchaseDelay = 0;
    static OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener();
    static QueryInventoryFinishedListener inventoryListener = new QueryInventoryListener();

    /**
     * Reads the string resource named after the SKU with dots turned into underscores, so "a.b"
     * looks up R.string.a_b. Any lookup failure is logged and leaves "Price not defined".
     */
    private static String getProductPrice(String sku) {
        String price = "Price not defined";
        try {
            Field field = R.string.class
                    .getField(sku.replace(".", "_"));
            if (field != null) {
                price = GameActivity.currentActivity.getString(field.getInt(null));
            }
        } catch (Exception e) {
            AppLog.logException("StoreUtils", e);
        }

        AppLog.logDebug("StoreUtils", String.format("getProductPrice, productId: %s, price: %s", sku, price));
        return price;
    }

    /**
     * initJNI runs before any billing object is created. The fifteen product IDs are copied into a
     * list that SetupFinishedListener uses for the inventory query.
     */
    public static void setup() {
        initJNI();
        billingHelper = new BillingHelper(GameActivity.currentActivity);
        inventory = new Inventory();

        ArrayList<String> productList = new ArrayList<String>();
        String[] productIds = new String[]{
                "enigma_box",
                "enigma_box_large",
                "ge_10_darkmatter",
                "ge_22_darkmatter",
                "ge_60_darkmatter",
                "ge_125_darkmatter",
                "ge_275_darkmatter",
                "ge_700_darkmatter",
                "ge_1500_darkmatter",
                "ge_600_credits",
                "ge_1250_credits",
                "ge_2750_credits",
                "ge_7000_credits",
                "ge_15000_credits",
                "month_card_1"
        };

        for (int i = 0; i < productIds.length; ++i) {
            String productId = productIds[i];
            productList.add(productId);
        }
        billingHelper.startSetup(new SetupFinishedListener(productList));
    }

    /**
     * Returns true and forwards to billingHelper only for codes above 12345, the range
     * PurchaseRunnable uses. Lower codes return false for the caller to handle.
     */
    public static boolean handleActivityResult(int activityRequestCode, int resultCode, Intent data) {
        if (activityRequestCode > 12345) {
            billingHelper.handleActivityResult(activityRequestCode, resultCode, data);
            return true;
        }
        return false;
    }

    /**
     * Schedules verification of every purchase the inventory still holds, 10000 ms later on
     * mainHandler. An empty list schedules nothing, and a null inventory is only logged.
     */
    public static void verifyUnverifiedPurchases() {
        if (inventory == null) {
            AppLog.logError("StoreUtils", "currentInv is null");
        } else {
            List<Purchase> pIds = inventory.getAllPurchases();
            AppLog.logDebugChunked("StoreUtils", String.format("Got unverified purchases size: %d, content: %s", pIds.size(), pIds));
            if (pIds.size() > 0) {
                GameActivity.mainHandler.postDelayed(new UnconsumedPurchasesRunnable(pIds), 10000);
            }
        }
    }

    /**
     * Does nothing until billing setup has finished.
     */
    public static void buy(String sku, String payload) {
        if (billingHelper.isSetupDone()) {
            GameActivity.currentActivity.runOnUiThread(new PurchaseRunnable(sku,
                    payload));
        }
    }

    /**
     * Drops the helper, the inventory and the listeners. The native release goes through glView,
     * like the other queued native calls in this package.
     */
    public static void release() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
        inventory = null;
        purchaseListener = null;
        inventoryListener = null;
        consumeListener = null;
        GameActivity.currentActivity.glView.queueEvent(new ReleaseJniRunnable());
    }

    /**
     * Returns true for any purchase, so the payload checks in PurchaseFinishedListener and
     * UnconsumedPurchasesRunnable always pass.
     */
    static boolean checkPurchasePayload(Purchase order) {
        return true;
    }

    /**
     * An empty SKU, or one the inventory does not hold, returns at once. When payChecked is false,
     * the SKU is marked as a test before scheduling, so its finished consumption is not tracked.
     */
    public static void consumePurchase(final String sku, final boolean payChecked) {
        if (TextUtils.isEmpty(sku) || !inventory.hasPurchase(sku)) {
            return;
        }
        AppLog.logDebug("StoreUtils", String.format("consumePurchase: %s, needTrackPurchase: %s", inventory.getPurchase(sku), payChecked));
        try {
            if (!payChecked) {
                testOrderIds.add(sku);
            }
            // Three calls in a row post runnables at 0, 100 and 200 ms, so their consumeAsync
            // calls start one after another.
            GameActivity.mainHandler.postDelayed(new ConsumePurchaseRunnable(sku), nextPurchaseDelay);
            // each request waits 100 ms longer than the one before
            nextPurchaseDelay += 100;
        } catch (Exception e) {
            AppLog.logException("StoreUtils", e);
        }
    }

    /**
     * Reports the sale in USD to three trackers. A null order does nothing, and any exception is
     * logged.
     */
    static void trackPurchase(final Purchase order) {
        if (order != null) {
            try{
                // Drops the first character before parsing, so "$0.99" becomes 0.99f. The fallback
                // "Price not defined" fails to parse, and tracking is skipped.
                String price = getProductPrice(order.getSku()).substring(1);
                float trackPrice = Float.parseFloat(price);
                AppLog.logDebug("StoreUtils", String.format(
                        "Track purchase event, item: %s, price: %f",
                        order.getSku(), trackPrice));
                GameActivity.mobileAppTracker.measureAction("Purchase", trackPrice,"USD");
                AdXConnect.getAdXConnectEventInstance(GameActivity.currentActivity, "Sale", String.valueOf(trackPrice), "USD");
                Tracker.sendTrackingEvent(GameActivity.currentActivity.getApplicationContext(),
                        "Sale", String.valueOf(trackPrice));
            }catch (Exception e){
                AppLog.logException("StoreUtils", e);
            }
        }
    }

    /**
     * Sends the requested SKU and price pairs to native code only when the inventory holds at
     * least one SKU.
     */
    public static void requestProductData(final Set<String> productIds) {
        AppLog.logDebugChunked("StoreUtils", "requestProductData: " + productIds);
        for(String sku : inventory.getAllSkus()){
            AppLog.logDebugChunked("StoreUtils", sku);
        }
        if (inventory.getAllSkus().size() > 0) {
            // Both arrays take the size of the request, but pos advances only for IDs that have
            // details. With three IDs and one missing, the last slot of each array stays null.
            String[] productIdArr = new String[productIds.size()];
            String[] priceArr = new String[productIds.size()];
            int pos = 0;
            for (String productId : productIds) {
                if (inventory.hasDetails(productId)) {
                    SkuDetails sd = inventory.getSkuDetails(productId);
                    productIdArr[pos] = productId;
                    priceArr[pos] = sd.getPrice();
                    pos += 1;
                    AppLog.logDebugChunked("StoreUtils",
                            String.format("itemId: %s, itemPrice: %s",
                                    productId, sd.getPrice()));
                } else {
                    AppLog.logError("StoreUtils", "requestProductData not exist, sku: "+ productId);
                }
            }
            productDataReceived(productIdArr, priceArr);
        }
    }

    /**
     * In this package, stopLoading and verifyGPV3Purchase are called only from runnables queued
     * through glView.
     */
    static native void stopLoading();

    /**
     * Callers pass the SKU, the purchase signature and the URL-encoded purchase token, in that
     * order.
     */
    static native void verifyGPV3Purchase(String data, String signiture,
                                          String encodedPublicKey);

    private static native void initJNI();

    static native void releaseJNI();

    private static native void productDataReceived(String[] productIds,
                                                   String[] prices);
}
