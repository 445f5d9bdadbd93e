/*
 * Implements RenderView on a SurfaceView that registers itself as its own SurfaceHolder callback.
 * It records surface state as it changes and relays each change to every RenderViewCallback.
 * Sizing goes through a MeasureHelper, and the video size is also set as the surface's fixed
 * buffer size. A callback added after the surface exists is replayed the created and changed
 * events, so a late listener catches up.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders into a SurfaceView.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final MeasureHelper measureHelper = new MeasureHelper();
    /**
     * Copy-on-write lets a callback add or remove callbacks during the for-each loops below
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<RenderViewCallback> callbacks = new CopyOnWriteArrayList<RenderViewCallback>();
    /**
     * One holder instance is passed to every callback for every event.
     */
    private final Holder holder = new Holder();
    /**
     * True between surfaceCreated and surfaceDestroyed. addRenderCallback checks it to decide
     * whether to replay events.
     */
    private boolean created;
    private int format;
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    private final class Holder implements RenderViewHolder {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                // The player draws straight into this view's SurfaceHolder, and a null player is
                // ignored.
                mp.setDisplay(getHolder());
            }
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes, such as 0x0 before the stream is known, are ignored and the previous
        // size is kept.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            // Sets the surface's buffer to the video's pixel size, while the view's on-screen size
            // still comes from onMeasure.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    /** A SurfaceView cannot be rotated; the rotation is ignored. */
    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(@NonNull RenderViewCallback callback) {
        callbacks.add(callback);
        if (created) {
            // Replays the last size and format from surfaceChanged. If surfaceChanged has not run
            // yet, these are all 0.
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, format, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderViewCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        created = true;
        for (RenderViewCallback c : callbacks) {
            // The size is only known once surfaceChanged follows, so 0x0 is passed here.
            c.onSurfaceCreated(holder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.format = format;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderViewCallback c : callbacks) {
            c.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared before the callbacks run, so a callback added during destruction is not replayed
        // the created events.
        created = false;
        for (RenderViewCallback c : callbacks) {
            c.onSurfaceDestroyed(holder);
        }
    }
}
