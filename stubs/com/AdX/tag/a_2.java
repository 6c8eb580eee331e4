package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AD-X tracking SDK's entry class, under the name the game calls: it logs the
 * start and each event, and reaches no network.
 */
public class a_2 {
    public static void a(Context context, boolean debug, int mode) {
        Log.d("AdX", "start, debug: " + debug + ", mode: " + mode);
    }

    public static void a(Context context, String event, String data, String currency) {
        Log.d("AdX", "event " + event + " " + data + " " + currency);
    }
}
