/*
 * Handles Google Cloud Messaging callbacks, which run on the service's background thread. Messages
 * for the "ge_evolved" project are decoded and then shown in one of three ways. If the game is
 * alive and unpaused, they appear as an in-game dialog posted to the UI thread. If the push asks
 * for an alert, they open a GCMMessageActivity. Otherwise they appear as a status-bar
 * notification. Registration and unregistration go to GCMServerUtils, and two error ids become
 * dialogs on the running game through small Runnable tasks.
 */
package com.minelor.spartanwar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.google.gcm.GCMMessageActivity;
import com.minelor.spartanwar.google.gcm.GCMServerUtils;
import com.minelor.spartanwar.google.gcm.GcmHelper;
import com.minelor.spartanwar.utils.network.SecurityUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.system.AppLog;

public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * This class only ever sets it to true; GameActivity.setBackgroundThenClear reads it to choose
     * which handler clears the splash background.
     */
    public static boolean receivedGameMessage = false;
    /**
     * When true, onError still logs the error id but never posts a dialog.
     */
    public static boolean suppressErrors = false;

    public GCMIntentService()
    {
        super(GcmHelper.SENDER_ID);
    }

    /**
     * URL-decodes the text, puts back '+' characters that arrived as spaces (Base64 uses '+'),
     * then Base64-decodes the result as UTF-8. For example, "aGk=" becomes "hi". If any step
     * throws, the exception is logged and the empty string is returned, so callers never get null.
     */
    private String decodeMessage(String p_message)
    {
        String ret_message = "";

        try
        {
            byte[] bytes = Base64.decode(
                    SecurityUtils.urlDecode(p_message).replace(" ", "+"), Base64.DEFAULT);
            ret_message = new String(bytes, "UTF-8");
        }
        catch (Exception e)
        {
            AppLog.logException("GCMIntentService", e);
        }

        return ret_message;
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        AppLog.logDebugChunked("GCMIntentService",
                "Received deleted messages notification, deleted count: " + total);
    }

    @Override
    protected void onMessage(Context p_context, Intent p_intent)
    {
        AppLog.logDebug("GCMIntentService", "onMessage");

        String message = p_intent.getStringExtra("message");
        String project = p_intent.getStringExtra("project");
        // Both extras are required; a push missing either one is dropped without logging.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(project))
            return;

        // Only this project's pushes are handled; any other project leaves receivedGameMessage
        // untouched.
        if (project.equals("ge_evolved"))
        {
            receivedGameMessage = true;

            String url = p_intent.getStringExtra("url");
            String needAlert = p_intent.getStringExtra("need_alert");
            String fullmesg = decodeMessage(message);
            // The url extra is optional and stays null when absent, which later decides whether
            // the alert intent gets a url extra.
            String fullurl = url == null ? null : decodeMessage(url);

            AppLog.logDebugChunked("GCMIntentService", String.format(
                    "GCM Receive original_msg:%s, decode_msg: %s, original_url: %s, decode_url: %s, project: %s, needAlert: %s, isGameRunning: %s",
                    message, fullmesg, url, fullurl, project, needAlert,
                    GameActivity.currentActivity != null));

            // The in-game dialog is used only when an activity exists, has not been torn down and
            // is not paused. Because onMessage runs off the UI thread, the dialog must go through
            // runOnUiThread.
            if (GameActivity.currentActivity != null
                    && GameActivity.currentActivity.activityAlive
                    && !GameActivity.currentActivity.gamePaused)
            {
                AppLog.logDebug("GCMIntentService", "Game is running");
                GameActivity.currentActivity
                        .runOnUiThread(new GcmNotificationTask(this, fullmesg, fullurl));
            }
            else
            {
                AppLog.logDebug("GCMIntentService", "Game is not running");

                // parseBoolean ignores case and returns false for anything but "true", so a value
                // such as "yes" falls through to a plain notification.
                if (needAlert != null && Boolean.parseBoolean(needAlert))
                {
                    AppLog.logDebug("GCMIntentService", "Game is not running need alert");

                    Intent intent = new Intent(this, GCMMessageActivity.class);
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // brings an existing GCMMessageActivity forward and drops anything above it
                    // instead of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("message", fullmesg);
                    if (fullurl != null)
                        intent.putExtra("url", fullurl);
                    this.startActivity(intent);
                }
                else
                {
                    AppLog.logDebug("GCMIntentService", "Game is not running do not need alert");
                    NotificationUtils.showNotification(this, fullmesg, fullurl);
                }
            }
        }
    }


    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        AppLog.logDebugChunked("GCMIntentService", "Received recoverable error: " + errorId);
        // Delegating keeps the base class's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }


    @Override
    public void onError(Context context, String errorId)
    {
        AppLog.logError("GCMIntentService", "Received error: " + errorId);

        // Without a game (the service started the process) there is no screen for the dialogs.
        if (!suppressErrors && GameActivity.currentActivity != null)
        {
            // Only these two error ids lead to a dialog; every other id is just logged.
            if ("ACCOUNT_MISSING".equals(errorId))
            {
                // This error goes through the shared mainHandler and the next through
                // runOnUiThread; both dialogs are built by GameActivity.onCreateDialog.
                GameActivity.mainHandler.post(new AccountMissingTask(this));
            }
            else if ("AUTHENTICATION_FAILED".equals(errorId))
            {
                GameActivity.currentActivity.runOnUiThread(new AuthFailedTask(this));
            }
        }

    }


    @Override
    protected void onRegistered(Context context, String regId)
    {
        AppLog.logDebugChunked("GCMIntentService", "Device registered on Google: regId = " + regId);
        // Hands the new registration id to GCMServerUtils so the game server can address this
        // device.
        GCMServerUtils.register(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {
        AppLog.logDebugChunked("GCMIntentService", "onUnregistered: Device unregistered");
        // The server is only told to drop the device if it had recorded the registration;
        // otherwise the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context))
        {
            GCMServerUtils.unregister(context, regId);
        }
        else
        {
            AppLog.logDebugChunked("GCMIntentService", "Ignoring unregister callback");
        }
    }

}
