package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobileAppTracking SDK, with only the members the game calls: it logs what it
 * is given and measures, and reaches no network.
 */
public class MobileAppTracker {
    private static MobileAppTracker instance = null;

    public static void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
        Log.d("MobileAppTracker", "init, advertiser: " + advertiserId);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setSiteId(String siteId) {
        Log.d("MobileAppTracker", "setSiteId: " + siteId);
    }

    public void setReferralSources(Activity activity) {
        Log.d("MobileAppTracker", "setReferralSources: " + activity.getCallingPackage());
    }

    public void setExistingUser(boolean existing) {
        Log.d("MobileAppTracker", "setExistingUser: " + existing);
    }

    public void setPackageName(String packageName) {
        Log.d("MobileAppTracker", "setPackageName: " + packageName);
    }

    public void setAndroidId(String androidId) {
        Log.d("MobileAppTracker", "setAndroidId: " + androidId);
    }

    public void setDeviceId(String deviceId) {
        Log.d("MobileAppTracker", "setDeviceId: " + deviceId);
    }

    public void setMacAddress(String macAddress) {
        Log.d("MobileAppTracker", "setMacAddress: " + macAddress);
    }

    public void measureSession() {
        Log.d("MobileAppTracker", "measureSession");
    }

    public void measureAction(String action, float revenue, String currency) {
        Log.d("MobileAppTracker", "measureAction " + action + " " + revenue + " " + currency);
    }
}
