/*
 * The player draws into a view that exposes its View for layout and takes video geometry setters,
 * which feed its sizing. Callbacks registered with addRenderCallback receive a RenderViewHolder,
 * and its bindToMediaPlayer attaches a player to the surface.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the player draws into, sized from the video's size, sample aspect ratio, rotation and the
 * chosen aspect-ratio mode; it tells its callbacks when its surface comes and goes.
 */
public interface RenderView {
    /**
     * The modes as MeasureHelper reads them: fit keeps the whole video inside the view, fill
     * covers the view and may overflow it, wrap content caps at the video's pixel size, match
     * parent ignores the video's aspect, and the last two force 16:9 or 4:3.
     */
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;
    int AR_ASPECT_WRAP_CONTENT = 2;
    int AR_MATCH_PARENT = 3;
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    /**
     * The Surface implementation returns true and the Texture implementation returns false.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull RenderViewCallback callback);

    void removeRenderCallback(@NonNull RenderViewCallback callback);

    /** The surface of a render view, bindable to a player. */
    interface RenderViewHolder {
        void bindToMediaPlayer(IMediaPlayer mp);

        @NonNull
        RenderView getRenderView();
    }

    interface RenderViewCallback {
        void onSurfaceCreated(@NonNull RenderViewHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull RenderViewHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderViewHolder holder);
    }
}
