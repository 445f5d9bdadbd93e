/*
 * Captures microphone audio through a native recorder and passes each buffer to a single shared
 * callback. The native side calls the static onData, which copies the bytes into a new packet and
 * calls whatever callback setCallback last installed. Because the callback is static, every
 * instance shares it. start checks the record-audio permission, then native initialisation, and
 * only then starts the recorder. Both kinds of failure are sent to ErrorReporter rather than
 * thrown.
 */
package com.pridelix.StreamPusher.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.pridelix.StreamPusher.AudioRecorderBase;
import com.pridelix.StreamPusher.PusherContext;
import com.pridelix.StreamPusher.buffer.PacketBuffer;
import com.pridelix.StreamPusher.report.ErrorReporter;
import com.pridelix.StreamPusher.utils.ALog;

import java.nio.ByteBuffer;

public class OpenSLRecorder extends AudioRecorderBase {

    /**
     * Static because the static onData must reach it without an instance.
     */
    protected static RecordCallback callback = null;

    private static native boolean initRecorder();

    private static native boolean startRecorder();

    private static native boolean stopRecorder();

    @Override
    public void setCallback(RecordCallback callback) {
        synchronized (lock) {
            OpenSLRecorder.callback = callback;
        }
    }

    static long lastDataTime = 0;

    /**
     * Reads length bytes from the buffer's current position and moves that position forward. If no
     * callback is set, the packet is dropped.
     */
    public static void onData (ByteBuffer buffer, int length) {
        PacketBuffer packet = PacketBuffer.allocate(length);
        packet.setLength(length);
        buffer.get(packet.data(), 0, length);
        // The callback is read once into a local, so a concurrent setCallback(null) cannot clear
        // it between the null check and the call.
        RecordCallback cb = callback;
        if (cb != null) {
            // The first delivery only records the time; each later one logs the milliseconds since
            // the previous one.
            if (lastDataTime == 0) {
                lastDataTime = System.currentTimeMillis();
            } else {
                ALog.e("OpenSLRecorder", "the audio record delta: " + (System.currentTimeMillis() - lastDataTime));
                lastDataTime = System.currentTimeMillis();
            }
            cb.onPacket(packet);
        }
    }

    private final Object startLock = new Object();
    private final Object stopLock = new Object();

    private Thread recordThread = null;
    private volatile boolean running = false;
    private boolean initialized = false;

    @Override
    public void start() {
        ALog.d("OpenSLRecorder", "start ...");
        // The permission is checked first, so native initialisation is never tried without
        // microphone access.
        if (PermissionChecker.checkCallingOrSelfPermission(PusherContext.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ErrorReporter.of(3371).message("Without permission to open mic !").report();
        } else if (!initRecorder()){
            ErrorReporter.of(3371).message("Mic authority error").report();
        } else {
            startRecorder();
        }
    }

    @Override
    public void stop() {
        ALog.d("OpenSLRecorder", "stop ... ");
        stopRecorder();
    }
}
