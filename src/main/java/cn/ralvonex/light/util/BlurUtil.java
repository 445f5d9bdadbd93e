/*
 * Blurs a bitmap with repeated separable box blurs and returns the result as a new Drawable,
 * leaving the source bitmap unchanged. BlurImages reads the radii and pass count from integer
 * resources into static fields, then alternates blur over rows and columns. Each blur writes its
 * output transposed, so two calls with width and height swapped blur in both directions and
 * restore the original layout. A final blurFractional pair applies the fractional part of each
 * radius, and clamp keeps sample indices inside the row.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;

/**
 * 模糊工具
 *
 */

public class BlurUtil {
    private static final String TAG = BlurUtil.class.getSimpleName();

    /**
     * 模糊半径
     */
    private static float hRadius = 10;

    /**
     * 模糊次数
     */
    private static int iterations = 10;

    /**
     * Like hRadius and iterations, overwritten from resources at the start of every BlurImages
     * call before any use.
     */
    private static float vRadius = 10;

    /**
     * 模糊图片
     */
    public static Drawable BlurImages(Bitmap bitmap, Context context) {
        //设置模糊度
        hRadius = context.getResources().getInteger(R.integer.blur_hRadius);
        vRadius = context.getResources().getInteger(R.integer.blur_vRadius);
        iterations = context.getResources().getInteger(R.integer.blur_iterations);
        Log.d(TAG, "hRadius " + hRadius);
        Log.d(TAG, "vRadius" + vRadius);
        Log.d(TAG, "iterations" + iterations);
        long start = System.currentTimeMillis();

        //图片缓存数组
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The two buffers swap roles each pass: the first blur reads inPixels and writes
        // transposed into outPixels, the second reads that and writes back into inPixels in row
        // order, so after every iteration the image is in inPixels.
        int[] inPixels = new int[w * h];
        int[] outPixels = new int[w * h];
        Bitmap tbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.getPixels(inPixels, 0, w, 0, 0, w, h);

        //进行模糊处理
        for (int i = 0; i < iterations; i++) {

            blur(inPixels, outPixels, w, h, hRadius);
            blur(outPixels, inPixels, h, w, vRadius);
        }

        // With radii loaded from integer resources the fractional part is 0, so this pair copies
        // each pixel unchanged and only transposes twice.
        blurFractional(inPixels, outPixels, w, h, hRadius);
        blurFractional(outPixels, inPixels, h, w, vRadius);

        tbitmap.setPixels(inPixels, 0, w, 0, 0, w, h);

        Drawable bd = new BitmapDrawable(context.getResources(), tbitmap);

        long end = System.currentTimeMillis();
        Log.d(TAG, "blur time " + (end - start));
        return bd;
    }

    /**
     * 模糊处理（按行处理并转置输出）
     *
     * @param in     输入像素
     * @param out    输出像素
     * @param width  宽度
     * @param height 高度
     * @param radius 半径
     */
    public static void blur(int[] in, int[] out, int width, int height, float radius) {
        int widthMinus1 = width - 1;
        int r = (int) radius;
        // A window sum of one channel ranges from 0 to 255 * tableSize, so this table gives every
        // possible average without a division per pixel; e.g. r = 10 gives tableSize 21 and 5376
        // entries, and a sum of 21 * 255 = 5355 maps to 255.
        int tableSize = 2 * r + 1;
        int divide[] = new int[256 * tableSize];
        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Seeds the window for x = 0; positions outside the row repeat the edge pixel through
            // clamp.
            for (int i = -r; i <= r; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writes to index x * height + y, which puts row y of the input into column y of
                // the output and so transposes the image.
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16)
                        | (divide[tg] << 8) | divide[tb];

                // Slides the window by adding the pixel entering at x + r + 1 and removing the one
                // leaving at x - r, both clamped to the row in the same way as the seed.
                int i1 = x + r + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - r;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);

                // Subtraction binds tighter than the shift, so the difference of the masked fields
                // is shifted; it is an exact multiple of 65536, so the arithmetic shift gives the
                // correct signed change.
                tr += (rgb1 & 0xff0000) - (rgb2 & 0xff0000) >> 16;
                tg += (rgb1 & 0xff00) - (rgb2 & 0xff00) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }

            inIndex += width;
        }
    }

    /**
     * Blends each pixel with its two row neighbours weighted by the fractional part of radius,
     * scales by f and writes transposed as blur does; the first and last pixels of each row are
     * copied as is. E.g. radius 1.5 gives weight 0.5 and f 0.5, so neighbours 100, 200, 100 give
     * (200 + 100) * 0.5 = 150.
     */
    public static void blurFractional(int[] in, int[] out, int width, int height, float radius) {
        radius -= (int) radius;
        float f = 1.0f / (1 + 2 * radius);
        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            out[outIndex] = in[inIndex];

            outIndex += height;
            for (int x = 1; x < width - 1; x++) {
                int i = inIndex + x;
                int rgb1 = in[i - 1];
                int rgb2 = in[i];
                int rgb3 = in[i + 1];

                int a1 = (rgb1 >> 24) & 0xff;
                int r1 = (rgb1 >> 16) & 0xff;
                int g1 = (rgb1 >> 8) & 0xff;
                int b1 = rgb1 & 0xff;
                int a2 = (rgb2 >> 24) & 0xff;
                int r2 = (rgb2 >> 16) & 0xff;
                int g2 = (rgb2 >> 8) & 0xff;
                int b2 = rgb2 & 0xff;
                int a3 = (rgb3 >> 24) & 0xff;
                int r3 = (rgb3 >> 16) & 0xff;
                int g3 = (rgb3 >> 8) & 0xff;
                int b3 = rgb3 & 0xff;
                a1 = a2 + (int) ((a1 + a3) * radius);
                r1 = r2 + (int) ((r1 + r3) * radius);
                g1 = g2 + (int) ((g1 + g3) * radius);
                b1 = b2 + (int) ((b1 + b3) * radius);

                // The compound assignment truncates the float product back to int.
                a1 *= f;
                r1 *= f;
                g1 *= f;
                b1 *= f;
                out[outIndex] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
                outIndex += height;
            }
            out[outIndex] = in[inIndex + width - 1];
            inIndex += width;
        }
    }


    /**
     * Limits x to the range a to b inclusive.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
