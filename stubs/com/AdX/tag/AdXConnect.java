package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AD-X tracking SDK's entry class: it logs the start and each event, and reaches
 * no network.
 */
public class AdXConnect {
    public static void getAdXConnectInstance(Context context, boolean debug, int mode) {
        Log.d("AdX", "start, debug: " + debug + ", mode: " + mode);
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        Log.d("AdX", "event " + event + " " + data + " " + currency);
    }
}
