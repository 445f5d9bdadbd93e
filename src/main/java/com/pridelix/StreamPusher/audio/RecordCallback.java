/*
 * Callback contract: the capturing side calls onPacket once for each PCM packet it produces.
 */
package com.pridelix.StreamPusher.audio;

import com.pridelix.StreamPusher.buffer.PacketBuffer;

/**
 * Receives each captured PCM packet.
 */
public interface RecordCallback {
    void onPacket(PacketBuffer packet);
}
