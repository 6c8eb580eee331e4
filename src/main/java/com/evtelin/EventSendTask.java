package com.evtelin;

import android.content.Context;

/**
 * Runnable that stores its arguments and passes them unchanged to Tracker.sendTrackingEvent when
 * run, so the send can be scheduled.
 */
class EventSendTask implements Runnable {

    private Context context;
    private String appId;
    private String eventName;
    private String eventValue;
    private String customData;

    EventSendTask(Context context, String appId, String eventName, String eventValue, String customData) {
        this.context = context;
        this.appId = appId;
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.customData = customData;
    }

    @Override
    public void run() {
        Tracker.sendTrackingEvent(this.context, this.appId, this.eventName, this.eventValue, this.customData);
    }
}
