/*
 * Uninstantiable holder for the nested PacketConsumer interface, which AudioOutput extends so that
 * encoded packets can be fed to it.
 */
package com.pridelix.StreamPusher.audio.filter;

import com.pridelix.StreamPusher.buffer.PacketBuffer;

/**
 * The audio chain's packet interfaces.
 */
public final class AudioFilter {
    private AudioFilter() {
    }

    /** Takes packets. */
    public interface PacketConsumer {
        void feed(PacketBuffer packet);
    }
}
