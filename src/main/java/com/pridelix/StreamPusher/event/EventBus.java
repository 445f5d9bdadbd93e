/*
 * Process-wide synchronous dispatcher: post calls every registered subscriber in registration
 * order on the caller's thread and returns once all of them have run.
 */
package com.pridelix.StreamPusher.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pusher's own event bus: posted events go to every subscriber, on the posting thread.
 */
public final class EventBus {
    /** Receives posted events. */
    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final CopyOnWriteArrayList<Subscriber> SUBSCRIBERS = new CopyOnWriteArrayList<Subscriber>();

    private EventBus() {
    }

    public static void register(Subscriber s) {
        // addIfAbsent keeps a subscriber from being registered twice, so it gets each event once.
        SUBSCRIBERS.addIfAbsent(s);
    }

    public static void unregister(Subscriber s) {
        SUBSCRIBERS.remove(s);
    }

    public static void post(Object event) {
        // A snapshot is iterated, so registering or unregistering during delivery is allowed; an
        // exception from one subscriber skips the rest and reaches the poster.
        for (Subscriber s : SUBSCRIBERS) {
            s.onEvent(event);
        }
    }
}
