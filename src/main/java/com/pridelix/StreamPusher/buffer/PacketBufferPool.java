/*
 * Process-wide free list guarded by the class lock: obtain takes the first pooled packet that is
 * large enough or allocates a new one, and recycle puts packets back for later reuse.
 */
package com.pridelix.StreamPusher.buffer;

import java.util.ArrayDeque;

/**
 * Reuses packets: obtain one of at least the size asked, recycle it when done.
 */
public final class PacketBufferPool {
    private static final int MAX_POOLED = 32;
    private static final ArrayDeque<PacketBuffer> POOL = new ArrayDeque<PacketBuffer>();

    private PacketBufferPool() {
    }

    public static synchronized PacketBuffer obtain(int capacity) {
        for (PacketBuffer p : POOL) {
            // First fit, not best fit: asking for 100 bytes may return a pooled 4096-byte packet.
            if (p.capacity() >= capacity) {
                POOL.remove(p);
                p.reset();
                return p;
            }
        }
        return PacketBuffer.allocate(capacity);
    }

    public static synchronized void recycle(PacketBuffer packet) {
        // When 32 packets are already pooled, the packet is simply not kept; null is ignored.
        if (packet != null && POOL.size() < MAX_POOLED) {
            POOL.add(packet);
        }
    }
}
