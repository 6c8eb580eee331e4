package com.evtelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtelin.cache.CachedRequest;
import com.evtelin.cache.RequestCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

class RequestTask implements Runnable {

    private String url;
    Map<String, String>  params;
    /**
     * Held weakly so a queued task does not keep a Context alive; the reference may already be
     * cleared when run starts.
     */
    private WeakReference<Context> contextRef = null;

    RequestTask(String url, Map<String, String> params, Context context) {
        this.url = url;
        this.params = params;

        contextRef = new WeakReference<Context>(context);

    }

    @Override
    public void run() {
        String postParam = null;
        boolean firstLaunch = true;

        final String logTag = Tracker.getLogTag(this.params);
        try {
            Context context = contextRef.get();
            // With a collected Context, referrer, counter and the stored sent flag are all
            // skipped, so isFirstCall is sent as true.
            if (context != null) {

                final String referrer =
                    TrackerSettings.getInstance().getReferrer(context);
                // A referrer already present in params takes precedence over the stored one.
                if (referrer != null &&
                    referrer.length() > 0 &&
                    params.get("referrer") == null) {
                    params.put("referrer", referrer);
                }
                SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", 0);
                firstLaunch= (!"true".equals(prefs.getString("sentSuccessfully", "")));
                String eventName = params.get("eventName");
                // A request without an event is a launch, which getCounter counts.
                boolean isLaunch = eventName == null;

                params.put("counter", Integer.toString(Tracker.getCounter(context, isLaunch)));
            }

            // is it the first launch


            params.put("isFirstCall", Boolean.toString(firstLaunch));
            String devKey = params.get("appsflyerKey");
            // Without a dev key nothing is sent or cached; the task just ends.
            if (devKey == null || devKey.length() == 0) {
                Log.d(logTag, "Not sending data yet, waiting for dev key");
                return;
            }

            // Signing comes after the dev-key check because computeSignature needs a non-null key
            // of at least seven characters.
            SignatureGenerator sign = new SignatureGenerator();
            String signature = sign.computeSignature(this.params);

            // The signature must be in params before the body is built so it is sent.
            params.put("af_v", signature);

            StringBuilder postParamBuilder = new StringBuilder();

            // Null values go out as empty strings; keys are not encoded, and order follows the
            // map's iteration order.
            for (String key : this.params.keySet()) {
                String value = this.params.get(key);
                if (value == null) {
                    value = "";
                }

                value = URLEncoder.encode(value, "UTF-8");

                if (postParamBuilder.length() > 0) {
                    postParamBuilder.append('&');
                }
                postParamBuilder.append(key).append('=').append(value);
            }

            postParam = postParamBuilder.toString();

            Tracker.sendRequestToServer(this.url, postParam, devKey, contextRef, null, logTag);

        } catch (IOException e) {
            // a failed send is cached for a later retry, unless it already was a cached request
            if (postParam != null && contextRef != null && !url.contains("&isCachedRequest=true")) {
                Log.e(logTag, e.getMessage(), e);
                // postParam is set only after encoding succeeds, so only fully built bodies reach
                // the cache.
                RequestCache.getInstance().cacheRequest(new CachedRequest(url, postParam, "1.7"), contextRef.get());
            }
        } catch (Throwable t) {
            Log.e(logTag, t.getMessage(), t);
        }

    }
}
