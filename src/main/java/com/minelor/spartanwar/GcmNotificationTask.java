/*
 * Carries a decoded push message and its optional url to the UI thread, where it shows the in-game
 * dialog from NotificationUtils over the current activity.
 */
package com.minelor.spartanwar;

import com.minelor.spartanwar.utils.notification.NotificationUtils;

class GcmNotificationTask implements Runnable
{

    private final String message;
    private final String url;

    final GCMIntentService service;

    GcmNotificationTask(GCMIntentService service, String message, String url)
    {
        this.service = service;
        this.message = message;
        this.url = url;
    }

    @Override
    public void run()
    {
        // url may be null when the push had none.
        NotificationUtils.createDialog(GameActivity.currentActivity, this.message, this.url).show();

    }

}
