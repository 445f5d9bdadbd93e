/*
 * Turns raw PCM packets into encoded audio frames using a native codec, then passes each frame to
 * the listener and the sink. feed regroups incoming bytes into frames of exactly inputSize bytes,
 * carrying any leftover into the next call, and calls encodeFrame once per full frame. start opens
 * the native codec, which sets the frame size and allocates both byte arrays, and stop releases
 * it. Because feed depends on those sizes, start must run before any packet is fed. lock keeps
 * encodeFrame from using the handle while openCodec or closeCodec is replacing it.
 */
package com.pridelix.StreamPusher.audio;

import com.pridelix.StreamPusher.EncoderBase;
import com.pridelix.StreamPusher.buffer.PacketBuffer;
import com.pridelix.StreamPusher.buffer.PacketBufferPool;
import com.pridelix.StreamPusher.audio.filter.AudioFilter.PacketConsumer;
import com.pridelix.StreamPusher.utils.ALog;

public class AudioSwEncoder extends EncoderBase implements PacketConsumer {

    private AudioOutput output = null;
    private AudioEncoderConfig config = null;
    private int pendingCount = 0;

    private int inputSize = 0;
    /**
     * Empty until openCodec learns the real frame size and allocates the array again.
     */
    private byte[] pendingBuffer = new byte[inputSize];
    private int pendingLength = 0;

    /**
     * Zero means no native codec is open, and both encodeFrame and closeCodec check for that.
     */
    private long handle = 0;
    private byte[] inputBuffer = null;

    private final Object lock = new Object();

    public AudioSwEncoder(final AudioEncoderConfig config) {
        this.name = "AudioSwEncoder";
        this.config = config;
    }

    private void openCodec() {
        synchronized (lock) {
            handle = initAudio(config.sampleRate, config.channels, config.bitRate);
            // This local shadows the field and is copied into it below, after logging.
            int inputSize = getInputSize(handle);
            ALog.i("AudioSwEncoder","mHandle:" + handle + ", inputSize:" + inputSize + ", sample:" + config.sampleRate + ", channel:" +config.channels);

            this.inputSize = inputSize;
            inputBuffer = new byte[this.inputSize];
            pendingBuffer = new byte[this.inputSize];
            // Bytes left over from an earlier session are discarded, so a restarted encoder begins
            // on a frame boundary.
            pendingLength = 0;
        }
    }

    private void closeCodec() {
        synchronized (lock) {
            if (handle != 0) {
                uninitAudio(handle);
                handle = 0;
            }
        }
    }

    // Collects PCM into frames of inputSize bytes; leftover bytes wait in pendingBuffer for the next packet.
    @Override
    public void feed(PacketBuffer packet) {
        // Example with inputSize 4096: 1000 bytes are pending and the packet has 5000 remaining.
        // The first pass copies the 1000 pending bytes plus 3096 from the packet and encodes them.
        // The 1904 bytes left are fewer than 4096, so the loop ends and they are stored as
        // pending.
        while ((packet.remaining() + pendingLength) >= inputSize) {
            if (pendingLength > 0) {
                System.arraycopy(pendingBuffer, 0, inputBuffer, 0, pendingLength);
            }

            // Only the bytes needed to fill the frame are copied, and the packet offset then moves
            // past them.
            System.arraycopy(packet.data(), packet.offset(), inputBuffer, pendingLength, inputSize - pendingLength);
            packet.setOffset(packet.offset() + inputSize - pendingLength);
            pendingLength = 0;
            encodeFrame();
        }
        // What remains here plus pendingLength is always less than inputSize, so it fits in
        // pendingBuffer.
        if (packet.remaining() > 0) {
            System.arraycopy(packet.data(), packet.offset(), pendingBuffer, pendingLength, packet.remaining());
            pendingLength += packet.remaining();
        }
    }

    @Override
    public boolean testEncoder() {
        try {
            // Opens the codec and closes it at once to check that the native encoder can start;
            // any exception makes the check fail.
            openCodec();
            closeCodec();
            return true;
        } catch (Exception e) {
            ALog.e("AudioSwEncoder", "Exception ", e);
            return false;
        }
    }

    @Override
    public void start() {
        ALog.i("AudioSwEncoder", "start ...");
        openCodec();
    }

    @Override
    public void stop() {
        closeCodec();
    }

    public native long initAudio(int sampleRate, int channels, int bitRate);
    public native int getInputSize(long coder);
    public native int encodeAudio(long coder, byte[] pcm, int streamSize, byte[] aac);
    public native void uninitAudio(long coder);

    @Override
    protected void encodeFrame() {
        int len = 0;
        // The encoded output is written into a pooled packet of inputSize bytes.
        PacketBuffer packet = PacketBufferPool.obtain(inputSize);

        synchronized (lock) {
            if (handle != 0) {
                // encodeAudio returns the number of encoded bytes; if the codec is already closed,
                // len stays 0.
                len = encodeAudio(handle, inputBuffer, inputSize, packet.data());
            }
        }

        packet.setLength(len);
        // A zero-length result is logged and never delivered.
        if (len == 0) {
            ALog.e("AudioSwEncoder", "drop frame");
        } else {
            packet.type = 10;
            packet.timestamp = currentTimestamp();
            if (listener != null) { listener.feed(packet); }
            if (sink != null) { sink.feed(packet); }
        }
    }
}
