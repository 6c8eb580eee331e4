package com.evtelin;

import java.util.Map;

/**
 * Callback with two overloads, delivering a result as one string or as key-value pairs.
 */
public interface ResultListener {
    public void onResult(String data);
    public void onResult(Map<String, String> data);
}
