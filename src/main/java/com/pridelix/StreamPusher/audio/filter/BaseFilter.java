/*
 * Generic fan-out stage: each consumer added by connect receives every format change and item the
 * subclass passes on, in attach order and on the calling thread, while the filter's lock is held.
 */
package com.pridelix.StreamPusher.audio.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage of the audio chain: it emits its output items (of format F) to the consumers attached.
 */
public abstract class BaseFilter<F, T> {

    /** Takes what a filter emits. */
    public interface Consumer<F, T> {
        void onFormatChanged(F format);

        void onItem(T item);
    }

    private final List<Consumer<F, T>> consumers = new ArrayList<Consumer<F, T>>();

    public synchronized void connect(Consumer<F, T> consumer) {
        consumers.add(consumer);
    }

    public synchronized void disconnect(Consumer<F, T> consumer) {
        consumers.remove(consumer);
    }

    protected synchronized void onFormatChanged(F format) {
        for (Consumer<F, T> c : consumers) {
            c.onFormatChanged(format);
        }
    }

    /**
     * Consumers must not connect or disconnect from inside a callback, because the list is being
     * iterated and the ArrayList iterator fails fast.
     */
    protected synchronized void emit(T item) {
        for (Consumer<F, T> c : consumers) {
            c.onItem(item);
        }
    }
}
