/*
 * Reports the outcome of a bitmap load: either the loaded bitmap, or a failure that carries no
 * details.
 */
package com.by.kp;

import android.graphics.Bitmap;

public interface BitmapCallBack {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapLoadedFail();
}
