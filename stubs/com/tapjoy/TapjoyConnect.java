package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy SDK's connect call: it logs through TapjoyLog and reaches no network.
 */
public class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyLog.i("TapjoyConnect", "requestTapjoyConnect, app id: " + appId);
    }
}
