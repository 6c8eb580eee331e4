package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's "me" request: it answers on the main thread from the session,
 * with the signed-in user while the session is open and with an error otherwise.
 */
public class Request implements Runnable {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        if (session.isOpened()) {
            callback.onCompleted(session.getUser(), new Response(null));
        } else {
            callback.onCompleted(null, new Response("Session is not open"));
        }
    }
}
