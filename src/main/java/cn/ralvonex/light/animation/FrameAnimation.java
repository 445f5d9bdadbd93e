/*
 * Playback runs in three stages. setFrames stores the frame list, preLoadAinmationBitmap decodes a
 * copy of it on a lazily started HandlerThread, and the decoded bitmaps are posted back to the
 * main thread for play. showFrame then steps through them with postDelayed, one callback per
 * frame; after the last frame it clears the image, recycles the bitmaps and calls onStop. mBitmaps
 * holds the current playback's bitmaps so that a new playback or release can recycle them.
 */
package cn.ralvonex.light.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.ralvonex.light.animation.module.AnimFrame;

/**
 * Plays a gift animation: a list of frame pictures (files unpacked into the app's files folder), each
 * shown for its own duration. The pictures are decoded on a background thread before playback.
 */
public class FrameAnimation extends ImageView {

    /** Told when playback starts and when it has ended (or there was nothing to play). */
    public interface OnFrameFinishedListener {
        void onStart();

        void onStop();
    }

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mHandlerThread;
    private Handler mDecodeHandler;
    private List<AnimFrame> mFrames = new ArrayList<AnimFrame>();
    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private OnFrameFinishedListener mListener;

    public FrameAnimation(Context context) {
        super(context);
    }

    public FrameAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFrameFinisedListener(OnFrameFinishedListener listener) {
        mListener = listener;
    }

    public void setFrames(ArrayList<AnimFrame> frames) {
        // The given list is kept, not copied; null becomes an empty list, which plays nothing and
        // calls onStop.
        mFrames = frames == null ? new ArrayList<AnimFrame>() : frames;
    }

    /**
     * Synchronized with stopHandlerThread; after a stop, the next call starts a fresh thread.
     */
    private synchronized Handler decodeHandler() {
        if (mDecodeHandler == null) {
            mHandlerThread = new HandlerThread("FrameAnimation");
            mHandlerThread.start();
            mDecodeHandler = new Handler(mHandlerThread.getLooper());
        }
        return mDecodeHandler;
    }

    /** Decodes the frames in the background, then plays them. */
    public void preLoadAinmationBitmap() {
        // Copied so that a setFrames call during decoding does not change the frames being
        // decoded.
        final List<AnimFrame> frames = new ArrayList<AnimFrame>(mFrames);
        decodeHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                final List<Integer> durations = new ArrayList<Integer>();
                File dir = getContext().getFilesDir();
                for (AnimFrame frame : frames) {
                    // Paths are relative to getFilesDir. decodeFile returns null for a missing or
                    // unreadable file, and that frame and its duration are dropped; for example,
                    // three frames with the middle file missing play as two.
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, frame.getFile()).getPath());
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                        durations.add(frame.getDuration());
                    }
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play(bitmaps, durations);
                    }
                });
            }
        });
    }

    private void play(final List<Bitmap> bitmaps, final List<Integer> durations) {
        // Bitmaps from an earlier playback are recycled first.
        recycleBitmaps();
        mBitmaps.addAll(bitmaps);
        if (bitmaps.isEmpty()) {
            if (mListener != null) {
                mListener.onStop();
            }
            return;
        }
        // The view is made visible only when there is something to show; the end of playback does
        // not hide it.
        setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onStart();
        }
        showFrame(0, bitmaps, durations);
    }

    private void showFrame(final int index, final List<Bitmap> bitmaps, final List<Integer> durations) {
        if (index >= bitmaps.size()) {
            setImageDrawable(null);
            recycleBitmaps();
            if (mListener != null) {
                mListener.onStop();
            }
            return;
        }
        setImageBitmap(bitmaps.get(index));
        // Each frame schedules the next after its own duration, with negative durations treated as
        // 0; a frame with duration 80 is followed by the next one 80 ms later.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFrame(index + 1, bitmaps, durations);
            }
        }, Math.max(0, durations.get(index)));
    }

    private void recycleBitmaps() {
        for (Bitmap bitmap : mBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
    }

    /** Stops the background decoding thread. */
    public synchronized void stopHandlerThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mDecodeHandler = null;
        }
    }

    /** Stops playback and decoding and frees the frames. */
    public void release() {
        // Removes only callbacks posted through this view's own main-thread handler, which cancels
        // the pending frame step.
        mUiHandler.removeCallbacksAndMessages(null);
        stopHandlerThread();
        setImageDrawable(null);
        recycleBitmaps();
    }
}
