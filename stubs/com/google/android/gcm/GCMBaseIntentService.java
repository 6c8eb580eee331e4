package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service. It turns the GCM service's intents into
 * callbacks on its worker thread: a registration answer (an id, an unregistration or an error), a
 * message, or the notice of deleted messages.
 */
public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            handleRegistration(intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(this, intent);
            }
        }
    }

    private void handleRegistration(Intent intent) {
        String regId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        if (regId != null) {
            GCMRegistrar.setRegistrationId(this, regId);
            onRegistered(this, regId);
        } else if (intent.getStringExtra("unregistered") != null) {
            String oldId = GCMRegistrar.getRegistrationId(this);
            GCMRegistrar.setRegistrationId(this, "");
            onUnregistered(this, oldId);
        } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            // a recoverable error: the request is sent again unless the application declines
            if (onRecoverableError(this, error)) {
                GCMRegistrar.register(this, senderIds);
            }
        } else {
            onError(this, error);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
