package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, with only the members the game calls: it logs what it is
 * given and reaches no network.
 */
public class FlurryAgent {
    public static void setReportLocation(boolean report) {
        Log.d("FlurryAgent", "setReportLocation: " + report);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "onEndSession");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d("FlurryAgent", "onError " + errorId + ": " + message + " (" + errorClass + ")");
    }
}
