/*
 * Decodes an audio file into PCM on a background thread and emits it downstream as the source of a
 * filter chain. startParse starts a thread that tries the native decoder first and falls back to
 * MediaExtractor with MediaCodec on API 18 or later. Each path reports a new format through
 * onFormatChanged, then loops emitting packets until the file ends or stopParse sets the flags.
 * inputDone and stopped are shared between the calling thread and the parse thread and control
 * both loops. The listener hears onStart, onReady, onFinish or onError. filePath, codecName and
 * sampleRate are static, so all instances share them and buildTag reads them.
 */
package com.pridelix.StreamPusher.audio.filter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.pridelix.StreamPusher.buffer.PacketBuffer;
import com.pridelix.StreamPusher.buffer.PacketBufferPool;
import com.pridelix.StreamPusher.event.EventBus;
import com.pridelix.StreamPusher.event.PusherEvent;
import com.pridelix.StreamPusher.report.ErrorReporter;
import com.pridelix.StreamPusher.utils.ALog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioFileParser extends BaseFilter<AudioParams, PacketBuffer> {
    private Object lock = new Object();
    /**
     * Shared across instances, so the most recent setFilePath call applies to every parser.
     */
    private static String filePath = null;
    private static String codecName;
    private static int sampleRate;

    private AudioParams format = null;
    private Thread parseThread = null;
    private ParseListener listener = null;
    /**
     * Both flags true means idle; isParsing reports true while either is false.
     */
    private boolean inputDone = true;
    private boolean stopped = true;

    private long nativeHandle = 0;

    public BaseFilter<AudioParams, PacketBuffer> getSource() {
        return this;
    }
    /**
     * A one-element array that decodeFrame uses as an out-parameter to report the size of each
     * frame.
     */
    private int[] frameSize = new int[1];
    private RandomAccessFile randomFile = null;
    public void setListener(ParseListener listener) {
        this.listener = listener;
    }
    public interface ParseListener {
        void onStart();
        void onReady();
        void onFinish();
        void onError();
    }

    /**
     * Example: a codecName of "a.b.c" splits into three parts, and the second-to-last, "b",
     * replaces the static field. Calling again on "b" leaves it unchanged, because a single part
     * is not rewritten.
     */
    public static String buildTag() {
        if (codecName != null) {
            String[] ss = codecName.split("\\.");
            if (ss.length > 1) {
                codecName = ss[ss.length - 2];
            }
        }
        // Null fields appear as the text "null" in the joined tag.
        return filePath + "-" + sampleRate + "-" + codecName;
    }

    public AudioFileParser() {
        // Holds zero rate, channels and width until a file is opened.
        format = new AudioParams(0, 0, 0);
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public void startParse() {
        // A quick check without the lock; it is repeated under the lock, so two concurrent callers
        // cannot both start a thread.
        if (isParsing()) { return; }
        if (filePath == null) {
            if (listener != null) { listener.onError(); }
            ErrorReporter.of(3375).message("file path is null").report();
            return;
        }
        synchronized (lock) {
            if (isParsing()) {
                ALog.i("AudioFileParser", "now is parsing audio file, no need start again.");
                return;
            }
            // Waits for any earlier thread to end before a new one replaces it.
            if (parseThread != null) {
                try {
                    parseThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The flags are cleared before the thread starts, so isParsing reports true as soon as
            // this method returns.
            inputDone = false;
            stopped = false;
            parseThread = new Thread("music file parse thread") {
                @Override
                public void run() {
                    // open fills params with the file's sample rate, channel count and byte width,
                    // as the log below shows; a zero handle means the native decoder could not
                    // open the file.
                    AudioParams params = new AudioParams(format.sampleRate, format.channelNum, format.byteWidth);
                    // Native decoder first; MediaCodec is the fallback on API 18+.
                    nativeHandle = AudioFileParser.open(filePath, params);
                    if (nativeHandle != 0) {
                        ALog.i("AudioFileParser", "startSwParser mDecodeFilePath : " + filePath);
                        ALog.i("AudioFileParser", "swdecode sampleRate : " + params.sampleRate + ", channelNum : " + params.channelNum + ", byteWidth: " + params.byteWidth);
                        // Stored for buildTag.
                        sampleRate = params.sampleRate;
                        params.sampleFormat = AudioParams.sampleFormatFor(params.byteWidth);
                        params.channelLayout = AudioParams.channelLayoutFor(params.channelNum);
                        // Downstream is told only when the decoded parameters differ from the
                        // current ones.
                        if (!format.sameAs(params)) {
                            format = params;
                            onFormatChanged(format);
                        }
                        parseNative();
                        AudioFileParser.close(nativeHandle);
                        nativeHandle = 0;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        ALog.i("AudioFileParser", "startHwParser mDecodeFilePath : " + filePath);
                        parseMediaCodec();
                    } else {
                        if (listener != null) { listener.onError(); }
                        ErrorReporter.of(3375).message("unknown file format").report();
                    }
                    // Set on every exit path of the thread, so isParsing returns false once
                    // decoding ends or fails.
                    inputDone = true;
                    stopped = true;
                }
            };
            parseThread.start();
        }
    }

    public void stopParse() {
        synchronized (lock) {
            // Clearing both flags makes whichever decode loop is running exit, and the join then
            // waits for the thread to finish. The lock is held throughout, so startParse cannot
            // start a new thread meanwhile.
            inputDone = true;
            stopped = true;
            if (parseThread != null) {
                try {
                    parseThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                parseThread = null;
            }
        }
    }

    /**
     * Synchronizes on the instance itself, not on lock.
     */
    public synchronized boolean isParsing() {
        return !inputDone || !stopped;
    }

    private void parseNative() {
        if (listener != null) { listener.onStart(); }
        // Both callbacks fire together here, because the native file was already opened
        // successfully.
        if (listener != null) { listener.onReady(); }
        while (!stopped) {
            byte[] data = AudioFileParser.decodeFrame(nativeHandle, frameSize);
            // A null result or a zero size skips the frame and the loop tries again. A negative
            // size ends the loop: for example, -1 sets stopped and inputDone and reports code 5309
            // with the file path.
            if (data == null || frameSize[0] <= 0) {
                // a negative size marks the end of the file
                stopped = frameSize[0] < 0;
                if (stopped) {
                    inputDone = true;
                    ErrorReporter.of(5309).message(filePath).report();
                }
                continue;
            }
            // A pooled packet sized to the frame takes the decoded array as its data.
            PacketBuffer pb = PacketBufferPool.obtain(frameSize[0]);
            pb.setData(data);
            emit(pb);
        }
        if (listener != null) { listener.onFinish(); }
    }

    private void parseMediaCodec() {
        if (listener != null) { listener.onStart(); }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) { listener.onError(); }
            ErrorReporter.of(3375).message("read file error").report();
            return;
        }

        MediaFormat audioMediaFormat = null;
        // The first track whose MIME type starts with "audio/" is selected; all other tracks are
        // ignored.
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            MediaFormat mf = extractor.getTrackFormat(index);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                audioMediaFormat = mf;
                extractor.selectTrack(index);
                break;
            }
        }
        if (audioMediaFormat == null) {
            Log.e("AudioFileParser", "not a valid file with audio track..");
            extractor.release();
            if (listener != null) { listener.onError(); }
            ErrorReporter.of(3375).message("unknown file format").report();
            return;
        }

        AudioParams oldFormat = format;
        sampleRate = audioMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channel = audioMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Byte width is fixed at 2 here rather than read from the track.
        format = new AudioParams(sampleRate, channel, 2);
        if (!format.sameAs(oldFormat)) { onFormatChanged(format); }

        String codecMime = audioMediaFormat.getString(MediaFormat.KEY_MIME);
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(codecMime);
            codec.configure(audioMediaFormat, null, null, 0);
            // The codec name is recorded before buildTag runs for the open event just below.
            codecName = codec.getCodecInfo().getName();
            codec.start();
            EventBus.post(new PusherEvent(PusherEvent.EventSource.AUMIX, buildTag(), PusherEvent.EventAction.OPEN));
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            if (listener != null) { listener.onError(); }
            ErrorReporter.of(3375).message("unsupported file format").report();
            return;
        }

        // Uses the buffer-array API; the output array is fetched again when the codec signals that
        // its output buffers changed.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int sampleNum = 0;
        if (listener != null) { listener.onReady(); }
        try {
            while (!stopped) {
                // Once end of stream has been queued, the loop stops feeding and only drains
                // output until the codec returns the end-of-stream flag.
                if (!inputDone) {
                    // Waits up to 5000 microseconds; a negative index means no input buffer was
                    // free, and the next pass tries again.
                    int inputBufIndex = codec.dequeueInputBuffer(5000);
                    if (inputBufIndex >= 0) {
                        int sampleSize = extractor.readSampleData(codecInputBuffers[inputBufIndex], 0);
                        // A negative sample size means the extractor has no more data, so an empty
                        // buffer carrying the end-of-stream flag is queued.
                        if (sampleSize < 0) {
                            Log.i("AudioFileParser", "saw input EOS.");
                            inputDone = true;
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            long presentationTimeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                }
                int outputBufIndex = codec.dequeueOutputBuffer(info, 5000);
                if (outputBufIndex >= 0) {
                    // Codec-config buffers carry no audio samples, so they are released without
                    // being emitted.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.i("AudioFileParser", "audio encoder: codec config buffer");
                        codec.releaseOutputBuffer(outputBufIndex, false);
                        continue;
                    }
                    if (info.size != 0) {
                        ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];
                        ((Buffer) outBuf).position(info.offset);
                        ((Buffer) outBuf).limit(info.offset + info.size);
                        PacketBuffer pb = PacketBufferPool.obtain(info.size);
                        pb.setData(outBuf);
                        sampleNum = sampleNum + info.size;
                        MediaFormat outFmt = codec.getOutputFormat();
                        emit(pb);
                    }

                    // Every output buffer is returned to the codec, whether or not it held data,
                    // so the codec can reuse it.
                    codec.releaseOutputBuffer(outputBufIndex, false);
                    // End of stream on the output side ends the loop and sends the same 5309
                    // report as the native path.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i("AudioFileParser", "saw output EOS.");
                        stopped = true;
                        ErrorReporter.of(5309).message(filePath).report();
                    }
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                    Log.i("AudioFileParser", "output buffers have changed.");
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    Log.i("AudioFileParser", "output format has changed to " + newFormat);
                }
            }
            if (listener != null) { listener.onFinish(); }
        } catch (Exception e) {
            if (listener != null) { listener.onError(); }
            ErrorReporter.of(3375).message("parse file error").report();
            ALog.e("AudioFileParser", "" + e.getMessage());
        } finally {
            // stop can throw if the codec is in an error state; that is ignored so both releases
            // still run.
            try {
                codec.stop();
            } catch (Exception e) {}
            codec.release();
            extractor.release();
        }
    }

    private static native long   open(String path, AudioParams format);
    private static native byte[] decodeFrame(long handle, int[] size);
    private static native void   close(long handle);
}
