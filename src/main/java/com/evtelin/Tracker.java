package com.evtelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtelin.cache.CachedRequest;
import com.evtelin.cache.RequestCache;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Conversion tracking: a launch and named events are sent, one after another on a thread of the
 * tracker's own, as signed POSTs to the tracking server. Nothing is sent until a key is set.
 */
public class Tracker {
    /**
     * The production tracking server; setServerUrl points the tracker elsewhere.
     */
    public static final String DEFAULT_SERVER_URL = "https://track.evtelin.com/api/v1/androidevent";

    private static String serverUrl = DEFAULT_SERVER_URL;
    private static String devKey = null;
    private static String currencyCode = null;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setKey(String key) {
        devKey = key;
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void sendTracking(Context context) {
        sendTrackingEvent(context, null, null);
    }

    public static void sendTrackingEvent(Context context, String eventName, String eventValue) {
        executor.execute(new EventSendTask(context, context.getPackageName(), eventName, eventValue, null));
    }

    /**
     * Puts the request together and runs it on the calling thread. A null eventName makes it a
     * launch.
     */
    static void sendTrackingEvent(Context context, String appId, String eventName, String eventValue,
                                  String customData) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appsflyerKey", devKey);
        params.put("af_timestamp", Long.toString(System.currentTimeMillis()));
        params.put("uid", InstallationId.getInstallationId(context));
        params.put("currency", currencyCode);
        if (eventName != null) {
            params.put("eventName", eventName);
            params.put("eventValue", eventValue);
        }
        if (customData != null) {
            params.put("customData", customData);
        }
        new RequestTask(serverUrl + "?app_id=" + appId, params, context).run();
    }

    static String getLogTag(Map<String, String> params) {
        String eventName = params.get("eventName");
        return eventName == null ? "Tracker" : "Tracker." + eventName;
    }

    /**
     * The number of launches sent so far; a launch (isLaunch true) counts itself first.
     */
    static int getCounter(Context context, boolean isLaunch) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", 0);
        int counter = prefs.getInt("counter", 0);
        if (isLaunch) {
            counter++;
            prefs.edit().putInt("counter", counter).commit();
        }
        return counter;
    }

    /**
     * POSTs the form body. A send that the server takes marks the first call as done and, unless
     * it was itself a cached request, sends the cached requests again.
     */
    static void sendRequestToServer(String url, String postData, String key, WeakReference<Context> contextRef,
                                    ResultListener listener, String logTag) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(postData.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            Log.d(logTag, "response code " + code + " for " + url);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("tracking server answered " + code);
            }
            if (listener != null) {
                listener.onResult(connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }

        Context context = contextRef.get();
        if (context != null) {
            context.getSharedPreferences("appsflyer-data", 0).edit().putString("sentSuccessfully", "true").commit();
            if (!url.contains("&isCachedRequest=true")) {
                sendCachedRequests(context, key, logTag);
            }
        }
    }

    private static void sendCachedRequests(Context context, String key, String logTag) {
        RequestCache cache = RequestCache.getInstance();
        for (CachedRequest request : cache.getCachedRequests(context)) {
            try {
                sendRequestToServer(request.getUrl() + "&isCachedRequest=true", request.getPostData(), key,
                        new WeakReference<Context>(context), null, logTag);
                cache.deleteRequest(request, context);
            } catch (IOException e) {
                Log.e(logTag, "cached request not sent: " + e.getMessage());
                return;
            }
        }
    }
}
