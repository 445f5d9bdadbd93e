/*
 * Implements RenderView on a TextureView that listens to its own SurfaceTexture. It keeps the
 * current texture and its size and relays availability, resizes and destruction to every
 * RenderViewCallback. Rotation is applied to the view and also passed to the MeasureHelper, so the
 * swapped measure specs match the turned view. A callback added while a texture exists is replayed
 * the created and changed events at once.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders into a TextureView, which can be rotated.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final MeasureHelper measureHelper = new MeasureHelper();
    private final CopyOnWriteArrayList<RenderViewCallback> callbacks = new CopyOnWriteArrayList<RenderViewCallback>();
    private final Holder holder = new Holder();
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; it is what
     * marks the surface as existing.
     */
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    private final class Holder implements RenderViewHolder {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                // Wraps the current texture in a new Surface on each call. If no texture exists
                // yet, null is passed to the player.
                mp.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
            }
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }
    }

    /**
     * Gives direct access to the holder, for example to bind a player when the texture already
     * exists, without waiting for a callback.
     */
    public RenderViewHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Only positive sizes are taken. Unlike the Surface variant, no buffer size is set, so the
        // view is sized by measurement alone.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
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

    @Override
    public void setVideoRotation(int degree) {
        measureHelper.setVideoRotation(degree);
        // Turns the view itself. MeasureHelper swaps the width and height specs for 90 and 270, so
        // the turned view still fills the box it was laid out in.
        setRotation(degree);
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
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            // A texture reports no pixel format, so 0 is passed for it here and in
            // onSurfaceTextureSizeChanged.
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderViewCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderViewCallback c : callbacks) {
            // Unlike the Surface variant, the real size is known at creation, so onSurfaceCreated
            // receives it.
            c.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderViewCallback c : callbacks) {
            c.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Callbacks run while surfaceTexture is still set, so a bind made during them still gets a
        // Surface. The texture is cleared only afterwards.
        for (RenderViewCallback c : callbacks) {
            c.onSurfaceDestroyed(holder);
        }
        surfaceTexture = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
