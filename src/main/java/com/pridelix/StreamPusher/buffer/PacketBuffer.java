/*
 * Reusable packet: the setData methods copy input to the start of the array, growing it only when
 * needed, and then set offset and length. type and timestamp are public fields the caller fills,
 * and reset clears all four so PacketBufferPool can hand the packet out again.
 */
package com.pridelix.StreamPusher.buffer;

import java.nio.ByteBuffer;

/**
 * A packet of media data: bytes with an offset and a length, its type and its timestamp (ms).
 */
public class PacketBuffer {
    public int type;
    public long timestamp;
    private byte[] data;
    private int offset;
    private int length;

    PacketBuffer(int capacity) {
        data = new byte[capacity];
    }

    public static PacketBuffer allocate(int capacity) {
        return new PacketBuffer(capacity);
    }

    public byte[] data() {
        return data;
    }

    public int offset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int length() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /** Bytes left after the offset. */
    public int remaining() {
        // length works as an end index here: offset 4 with length 10 leaves 6 bytes.
        return length - offset;
    }

    public int capacity() {
        return data.length;
    }

    public void setData(byte[] bytes) {
        // The array never shrinks: a 100-byte packet given 40 bytes keeps capacity 100, while 200
        // bytes replace it with a 200-byte array.
        if (bytes.length > data.length) {
            data = new byte[bytes.length];
        }
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        offset = 0;
        length = bytes.length;
    }

    /** Copies the buffer's remaining bytes. */
    public void setData(ByteBuffer buffer) {
        int n = buffer.remaining();
        if (n > data.length) {
            data = new byte[n];
        }
        buffer.get(data, 0, n);
        offset = 0;
        length = n;
    }

    /**
     * Clears the bookkeeping only; the old bytes stay in the array.
     */
    void reset() {
        type = 0;
        timestamp = 0;
        offset = 0;
        length = 0;
    }
}
