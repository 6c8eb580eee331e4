package com.vendor.sdk.session;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the session analytics agent, with only the members the game calls: it logs the
 * session's start, pauses and resumes while logging is on, and reaches no network.
 */
public class SessionAgent {
    private static boolean logging = false;

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    public static void init(Activity activity) {
        log("init");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    private static void log(String message) {
        if (logging) {
            Log.d("SessionAgent", message);
        }
    }
}
