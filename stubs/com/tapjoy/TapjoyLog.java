package com.tapjoy;

import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK's log switch: the stand-in's messages are logged only while it is on.
 */
public class TapjoyLog {
    private static boolean enabled = false;

    public static void enableLogging(boolean enable) {
        Log.d("TapjoyLog", "logging " + (enable ? "on" : "off"));
        enabled = enable;
    }

    static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
