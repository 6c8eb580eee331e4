package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's session (sign-in is not rebuilt). Opening with the login allowed
 * starts the login screen for a result. The session opens only on a RESULT_OK whose data carries
 * the signed-in user's "id" (and "name"), which the host gives; any other result closes it as
 * failed. The callback hears each state.
 */
public class Session {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static Session activeSession = null;
    private final StatusCallback callback;
    private SessionState state = SessionState.CREATED;
    private GraphUser user = null;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(StatusCallback callback) {
        this.callback = callback;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * The stand-in keeps no token, so without the login screen the session cannot open.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        activeSession = new Session(callback);
        if (allowLoginUI) {
            activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.LoginActivity"),
                    LOGIN_REQUEST_CODE);
            activeSession.setState(SessionState.OPENING, null);
        } else {
            activeSession.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login not allowed"));
        }
        return activeSession;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            user = new GraphUser(data.getStringExtra("id"), data.getStringExtra("name"));
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login failed or cancelled"));
        }
        return true;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public void closeAndClearTokenInformation() {
        user = null;
        setState(SessionState.CLOSED, null);
    }

    GraphUser getUser() {
        return user;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        callback.call(this, newState, exception);
    }
}
