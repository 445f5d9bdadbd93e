/*
 * Serves as the base for encoders that take raw packets through feed and pass encoded packets to a
 * listener and a sink. It also keeps a millisecond clock for timestamps.
 */
package com.pridelix.StreamPusher;

import com.pridelix.StreamPusher.audio.filter.AudioFilter;
import com.pridelix.StreamPusher.buffer.PacketBuffer;

/**
 * An encoder: fed raw packets, it hands each encoded packet to its listener and its sink.
 */
public abstract class EncoderBase {
    protected String name;
    protected AudioFilter.PacketConsumer listener;
    protected AudioFilter.PacketConsumer sink;
    private long startTime;

    public void setListener(AudioFilter.PacketConsumer listener) {
        this.listener = listener;
    }

    public void setSink(AudioFilter.PacketConsumer sink) {
        this.sink = sink;
    }

    public String getName() {
        return name;
    }

    public abstract void feed(PacketBuffer packet);

    /** Opens and closes the codec once: whether the encoder works here. */
    public abstract boolean testEncoder();

    public void start() {
        // Each start resets the clock's origin, so timestamps restart near 0 after a restart.
        startTime = System.currentTimeMillis();
    }

    public abstract void stop();

    protected abstract void encodeFrame();

    /** Milliseconds since the first timestamp asked for. */
    protected long currentTimestamp() {
        // When start was never called, the first timestamp request fixes the origin, so that first
        // frame gets 0.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // For example, started at time T and asked at T plus 40 ms, this returns 40. It follows
        // the wall clock, so changing the system time shifts it.
        return System.currentTimeMillis() - startTime;
    }
}
