/*
 * Immutable event value: the three final fields are fixed at construction, and the event can be
 * posted on EventBus for subscribers to inspect.
 */
package com.pridelix.StreamPusher.event;

/**
 * An event of the pusher: which part, on what (a tag), and what happened.
 */
public class PusherEvent {
    public enum EventSource {
        AUMIX, CAMERA, MIC, ENCODER, PUBLISHER
    }

    public enum EventAction {
        OPEN, CLOSE, START, STOP, ERROR
    }

    public final EventSource source;
    public final String tag;
    public final EventAction action;

    public PusherEvent(EventSource source, String tag, EventAction action) {
        this.source = source;
        this.tag = tag;
        this.action = action;
    }
}
