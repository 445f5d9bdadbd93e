/*
 * Defines a microphone source that subclasses start and stop and that delivers captured PCM
 * through a RecordCallback.
 */
package com.pridelix.StreamPusher;

import com.pridelix.StreamPusher.audio.RecordCallback;

/**
 * A microphone source: started and stopped, it hands the captured PCM to its callback.
 */
public abstract class AudioRecorderBase {
    /**
     * Available for subclasses to synchronise on.
     */
    protected final Object lock = new Object();

    public abstract void setCallback(RecordCallback callback);

    public abstract void start();

    public abstract void stop();
}
