package cn.ralvonex.light.util;

import android.graphics.Bitmap;

/**
 * 图片模糊（同 FastBlurUtil.doBlur）。
 */
public class BlurUtils {

    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        return FastBlurUtil.doBlur(bitmap, radius, canReuseInBitmap);
    }
}
