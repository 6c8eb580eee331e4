package com.evtelin;

import java.util.Date;

public class QueuedEvent {

    private String name;
    private long timestamp;

    public QueuedEvent(String eventName) {
        name = eventName;
        // Milliseconds since the epoch, taken once at construction.
        timestamp = new Date().getTime();
    }
}
