package com.evtelin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton whose fields and value map are not synchronized.
 */
public class TrackerSettings {

    private static TrackerSettings instance = new TrackerSettings();
    private Map<String, String> values = new HashMap<String, String>();
    private boolean started;
    private String referrer;
    private boolean ready;
    private boolean flag;

    private TrackerSettings() {}

    public static TrackerSettings getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        // An in-memory referrer from setReferrer wins; otherwise the "referrer" entry in the
        // preferences is read, which may be null.
        return referrer != null ? referrer : context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Any stored string other than "true" (case-insensitive) yields false; the default applies
     * only to an absent key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String strvalue = getValue(key);
        if (strvalue != null) {
            return Boolean.valueOf(strvalue);
        } else {
            return defaultValue;
        }
    }

    protected void markStarted() {
        started = true;
    }

    protected void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    protected boolean isReady() {
        return ready;
    }

    protected void markReady() {
        ready = true;
    }

    public boolean isFlag() {
        return flag;
    }

}
