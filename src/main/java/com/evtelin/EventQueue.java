package com.evtelin;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding QueuedEvent entries in an unsynchronized ArrayList, in insertion order.
 */
public class EventQueue {
    private static EventQueue instance = new EventQueue();
    List<QueuedEvent> events = new ArrayList<QueuedEvent>();

    private EventQueue() {}

    public static EventQueue getInstance() {
        return instance;
    }

    public void addEvent(String eventName) {
        events.add(new QueuedEvent(eventName));
    }

}
