/*
 * Keeps the latest video size, sample aspect ratio, rotation and mode set by a render view.
 * measure() turns a pair of measure specs into a size, which the view then reads through the two
 * getters. The view calls measure() from onMeasure and must read the result before the next call
 * overwrites it.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.view.View;

/**
 * Works out a render view's measured size from the video size, its sample aspect ratio, the
 * rotation and the aspect-ratio mode.
 */
final class MeasureHelper {
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int rotation;
    /**
     * The default mode keeps the whole video visible inside the parent.
     */
    private int aspectRatio = RenderView.AR_ASPECT_FIT_PARENT;
    private int measuredWidth;
    private int measuredHeight;

    void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
    }

    void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    void setVideoRotation(int degree) {
        rotation = degree;
    }

    void setAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    void measure(int widthSpec, int heightSpec) {
        // For a quarter turn the view is drawn rotated, so its width is laid out against the
        // parent's height and its height against the parent's width.
        if (rotation == 90 || rotation == 270) {
            int t = widthSpec;
            widthSpec = heightSpec;
            heightSpec = t;
        }
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        // Without a known video size there is no aspect ratio to keep, so the spec sizes are used
        // as they are.
        if (aspectRatio == RenderView.AR_MATCH_PARENT || videoWidth <= 0 || videoHeight <= 0) {
            measuredWidth = width;
            measuredHeight = height;
            return;
        }
        float displayAspect;
        switch (aspectRatio) {
            case RenderView.AR_16_9_FIT_PARENT:
                displayAspect = 16f / 9f;
                break;
            case RenderView.AR_4_3_FIT_PARENT:
                displayAspect = 4f / 3f;
                break;
            default:
                // For example, 720x576 with sample ratio 16:15 gives 1.25 * 16 / 15 ≈ 1.333.
                displayAspect = (float) videoWidth / videoHeight;
                if (sarNum > 0 && sarDen > 0) {
                    displayAspect = displayAspect * sarNum / sarDen;
                }
                break;
        }
        if (aspectRatio == RenderView.AR_ASPECT_WRAP_CONTENT) {
            // Wrap content does not grow past the video's own pixel size.
            width = Math.min(width, videoWidth);
            height = Math.min(height, videoHeight);
        }
        float viewAspect = (float) width / height;
        // For example, a 16:9 video (1.78) in a 1080x1080 view (1.0) counts as wider, so height
        // becomes 1080 / 1.78 = 607 and the whole video fits. In fill mode the choice flips, so
        // width becomes 1080 * 1.78 = 1920 and the video overflows the view.
        boolean wider = displayAspect > viewAspect;
        if (aspectRatio == RenderView.AR_ASPECT_FILL_PARENT) {
            wider = !wider;
        }
        if (wider) {
            height = (int) (width / displayAspect);
        } else {
            width = (int) (height * displayAspect);
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
