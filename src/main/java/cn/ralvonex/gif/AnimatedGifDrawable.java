/*
 * Decodes a GIF stream with GifDecoder into BitmapDrawable frames added to an AnimationDrawable,
 * each with its decoded delay. Frames can be scaled to a given ImageSize and bounded to a maximum
 * width. The index read by getDrawable and getFrameDuration moves only through nextFrame, which
 * notifies an UpdateListener, so a caller drives playback by calling nextFrame on a timer.
 * recylceBitmap releases the decoder and, when frames were scaled, their bitmaps.
 */
package cn.ralvonex.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Gif动画显示图片的Drawable，主要是处理gif文件的流或者文件路径的解析及做帧动画的显示。
 */
public class AnimatedGifDrawable extends AnimationDrawable {

    /**
     * Cleared and set to null by recylceBitmap.
     */
    private GifDecoder mGifDecoder;
    /**
     * Separate from AnimationDrawable's own frame position; only nextFrame moves it.
     */
    private int mCurrentIndex = 0;
    private UpdateListener mListener;
    private final ImageSize mImageSize;
    /**
     * When true, mImageSize must be non-null, since each frame is scaled to its width and height.
     */
    private final boolean isScaleBitmap; // 是否缩放bitmap

    /**
     * gif动画更新回调
     */
    public interface UpdateListener {
        public abstract void update();
    }

    public AnimatedGifDrawable(File pFile, UpdateListener pListener, ImageSize pImageSize, int pMaxWidth, Resources pResources, boolean pIsScaleBitmap)
            throws FileNotFoundException {
        // Wraps the file stream in a 32 KB buffer before it is read by the other constructor.
        this(new BufferedInputStream(new FileInputStream(pFile), 32768), pListener, pImageSize, pMaxWidth, pResources, pIsScaleBitmap);
    }

    public AnimatedGifDrawable(InputStream is, UpdateListener pListener, ImageSize pImageSize, //
                               int pMaxWidth, Resources pResources, boolean pIsScaleBitmap) {
        isScaleBitmap = pIsScaleBitmap;
        mListener = pListener;
        mImageSize = pImageSize;
        mGifDecoder = new GifDecoder();
        // The stream is read before frames are listed, so the frame count below comes from this
        // stream.
        mGifDecoder.read(is);
        Rect rect = null;
        if (mImageSize != null) {
            // Left is always 0. The right edge is clamped to pMaxWidth; otherwise it is the width
            // plus half the spare room. For example, a max of 600 and a width of 400 give leftGap
            // 100 and right 500.
            if (mImageSize.getWidth() > pMaxWidth) {
                // Wider images are cut to pMaxWidth, and the height stays that of the ImageSize.
                rect = new Rect(0, 0, pMaxWidth, mImageSize.getHeight());
            } else {
                int leftGap = (pMaxWidth - mImageSize.getWidth()) / 2;
                rect = new Rect(0, 0, leftGap + mImageSize.getWidth(), mImageSize.getHeight());
            }
        }
        for (int i = 0; i < mGifDecoder.getFrameCount(); i++) {
            Bitmap bitmap = mGifDecoder.getFrame(i);
            if (isScaleBitmap) {
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, mImageSize.getWidth(), mImageSize.getHeight(), false);
                // Once the scaled copy exists, the decoder's bitmap is recycled, and only the copy
                // is kept in the frame.
                bitmap.recycle();
                bitmap = scaleBitmap;
            }
            BitmapDrawable frame = new BitmapDrawable(pResources, bitmap);
            frame.setGravity(Gravity.CENTER_HORIZONTAL);
            if (rect != null) {
                frame.setBounds(rect);
            }
            // Each frame lasts as long as the decoder's delay for that index.
            addFrame(frame, mGifDecoder.getDelay(i));
            // The drawable's own bounds are set once, from the first frame.
            if (i == 0 && rect != null) {
                this.setBounds(rect);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Errors while drawing are printed instead of thrown.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前帧动画的Drawable图片
     */
    public Drawable getDrawable() {
        return getFrame(mCurrentIndex);
    }

    /**
     * 获取图片的总帧数
     */
    public int getFrameConut() {
        return getNumberOfFrames();
    }

    /**
     * 获取当前帧图片刷新等待时间
     */
    public int getFrameDuration() {
        return getDuration(mCurrentIndex);
    }

    /**
     * 让gif动画播放到下一帧动画
     */
    public void nextFrame() {
        // With no frames, the index stays 0 and the listener is not called.
        if (getNumberOfFrames() <= 0) {
            return;
        }
        try {
            // Wraps around: with 3 frames the index runs 0, 1, 2, 0.
            mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
            if (null != mListener) {
                mListener.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recylceBitmap() {
        if (mGifDecoder != null) {
            mGifDecoder.clear();
            mGifDecoder = null;
        }

        // Only the scaled copies made in the constructor are recycled here.
        if (isScaleBitmap) {
            for (int i = 0; i < getFrameConut(); i++) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getFrame(i);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 设置gif动画刷新回调
     */
    public void setListener(UpdateListener pListener) {
        mListener = pListener;
    }
}
