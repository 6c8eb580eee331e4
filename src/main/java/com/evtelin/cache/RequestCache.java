/*
 * Stores each unsent tracking request as its own file in one folder under the app's files
 * directory, and gives them back for a resend. cacheRequest writes a file named from the
 * nanosecond clock. getCachedRequests reads every file in name order into CachedRequest objects
 * and gives each the file name as its id, which deleteRequest uses to remove that file.
 * Tracker.sendCachedRequests walks the list and deletes each request once the server accepts it.
 * The three public methods lock the single instance, so a write, a read and a delete never
 * overlap.
 */
package com.evtelin.cache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests that failed to send, one file each in the app's files folder, kept until they are sent.
 * A file holds three lines: version, url and form body (which is URL-encoded, so has no newline).
 */
public class RequestCache {
    private static final RequestCache instance = new RequestCache();

    private RequestCache() {}

    public static RequestCache getInstance() {
        return instance;
    }

    private File getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "TrackerRequestCache");
        // mkdirs runs on every access, so the folder exists before the first write or listing; it
        // changes nothing when the folder is already there.
        dir.mkdirs();
        return dir;
    }

    public synchronized void cacheRequest(CachedRequest request, Context context) {
        File file = new File(getCacheDir(context), Long.toString(System.nanoTime()));
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            out.write(request.getVersion() + "\n" + request.getUrl() + "\n" + request.getPostData() + "\n");
            out.close();
        } catch (IOException e) {
            Log.e("RequestCache", "request not cached: " + e.getMessage());
        }
    }

    /**
     * The cached requests, oldest first.
     */
    public synchronized List<CachedRequest> getCachedRequests(Context context) {
        List<CachedRequest> requests = new ArrayList<CachedRequest>();
        File dir = getCacheDir(context);
        String[] names = dir.list();
        // Sorting puts the requests in the order of their file names, which come from the
        // nanosecond clock.
        Arrays.sort(names);
        for (String name : names) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(new File(dir, name)), "UTF-8"));
                String version = in.readLine();
                String url = in.readLine();
                String postData = in.readLine();
                in.close();
                CachedRequest request = new CachedRequest(url, postData, version);
                // The file name becomes the id, so deleteRequest later removes exactly this file.
                request.setId(name);
                requests.add(request);
            } catch (IOException e) {
                // A file that cannot be read is skipped and stays on disk.
                Log.e("RequestCache", "cached request not read: " + e.getMessage());
            }
        }
        return requests;
    }

    public synchronized void deleteRequest(CachedRequest request, Context context) {
        new File(getCacheDir(context), request.getId()).delete();
    }
}
