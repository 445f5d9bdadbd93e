/*
 * Shows a GIF inside text. Until play is called it draws a static first-frame BitmapDrawable
 * centred within mMaxWidth. While playing it draws the AnimatedGifDrawable's current frame, scaled
 * to the first frame's width. play posts a Runnable on a Handler that moves on one frame and posts
 * itself again after that frame's duration. getSize and draw both go through getDrawable, so
 * isPlaying decides which image sets the span's size and what is drawn.
 */
package cn.ralvonex.gif;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.widget.AbsListView;

import cn.ralvonex.note.util.NoteUtil;

/**
 * 在文本中显示gif动画的Span，继承DynamicDrawableSpan
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

    private AnimatedGifDrawable mAnimatedGifDrawable;
    private final BitmapDrawable mFirstDrawable; // 主要是静态的显示图片
    private final String imageUrl;
    private final String imageSrcUrl;
    private final int mMaxWidth; // 最大宽度
    private final AbsListView mAbsListView; // 其tag决定是否播放下一帧
    /**
     * Created in the constructor, so it is bound to that thread's Looper, and the frame Runnable
     * runs there.
     */
    private final Handler mHandler;
    private boolean isPlaying = false;
    private Runnable mRunnable; // 显示动画的异步任务
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean mIsDefalult = false; // 是否默认大图

    private final NoteUtil.SHOWPICTURETYPEENUM mShowPicType; // 显示gif图的不同场景

    public AnimatedImageSpan(AbsListView pAbsListView, AnimatedGifDrawable pAnimatedGifDrawable, //
                             BitmapDrawable pFirstDrawable, String pImageUrl, String pImageSrcUrl, int pMaxWidth, NoteUtil.SHOWPICTURETYPEENUM pShowPicType) {
        isPlaying = false;
        mAnimatedGifDrawable = pAnimatedGifDrawable;
        mFirstDrawable = pFirstDrawable;
        imageUrl = pImageUrl;
        imageSrcUrl = pImageSrcUrl;
        mMaxWidth = pMaxWidth;
        mAbsListView = pAbsListView;
        mHandler = new Handler();
        mShowPicType = pShowPicType;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            // The cast needs the first drawable and every GIF frame to be BitmapDrawables.
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            canvas.save();

            // Lines up the image's bottom with the line's bottom; with baseline alignment it is
            // raised by the font descent.
            int transY = bottom - drawable.getBounds().bottom;

            if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
                transY -= paint.getFontMetricsInt().descent;
            }

            if (isPlaying) {
                // Centres using the first frame's width: with mMaxWidth 600 and a width of 400,
                // the image is drawn at x + 100.
                canvas.translate(x + (mMaxWidth - mFirstDrawable.getIntrinsicWidth()) / 2, transY);
                Matrix matrix = new Matrix();
                // Scales the current frame to the first frame's width; a first frame 300 wide and
                // a frame 600 wide give 0.5.
                float scale = (float) mFirstDrawable.getMinimumWidth() / (float) drawable.getMinimumWidth();
                matrix.postScale(scale, scale);

                canvas.drawBitmap(drawable.getBitmap(), matrix, paint);
            } else {
                canvas.translate(x, transY);
                drawable.draw(canvas);
            }

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    @Override
    public Drawable getDrawable() {
        BitmapDrawable result = null;
        if (isPlaying) {
            // 播放中，取当前帧
            result = (BitmapDrawable) mAnimatedGifDrawable.getDrawable();
        } else {
            // 第一帧静止图片
            result = mFirstDrawable;
            // The static image is centred by its bounds rather than by a translation, and a wider
            // image is cut to mMaxWidth.
            result.setGravity(Gravity.CENTER_HORIZONTAL);
            if (mFirstDrawable.getIntrinsicWidth() > mMaxWidth) {
                result.setBounds(0, 0, mMaxWidth, mFirstDrawable.getIntrinsicHeight());
            } else {
                // With mMaxWidth 600 and a width of 400, the bounds run from 100 to 500.
                int leftGap = (mMaxWidth - mFirstDrawable.getIntrinsicWidth()) / 2;
                result.setBounds(leftGap, 0, leftGap + mFirstDrawable.getIntrinsicWidth(), mFirstDrawable.getIntrinsicHeight());
            }
        }
        return result;
    }

    public BitmapDrawable getFirstDrawable() {
        return mFirstDrawable;
    }

    public String getImageSrcUrl() {
        return imageSrcUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public NoteUtil.SHOWPICTURETYPEENUM getShowPicType() {
        return mShowPicType;
    }

    /**
     * Reports the right bound as the width, so the centring gap counts: max 600 and width 400 give
     * 500. Ascent and top become minus the bottom bound, and descent and bottom become 0, so the
     * image sits fully above the baseline.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = -bounds.bottom;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = 0;
        }
        return bounds.right;
    }

    public boolean isDefalult() {
        return mIsDefalult;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void play(AnimatedGifDrawable pAniDrawable) {
        mAnimatedGifDrawable = pAniDrawable;
        if (mAnimatedGifDrawable != null) {
            // A null or frameless drawable leaves the span static with isPlaying false, though the
            // field is still replaced.
            if (mAnimatedGifDrawable.getFrameConut() > 0) {
                isPlaying = true;

                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean isUpdate = true;
                        if (mAbsListView != null) {
                            // The tag is read as an Integer; frames move on only when it is null
                            // or 0, but the Runnable keeps posting itself either way.
                            Object firstVisibleItem = mAbsListView.getTag();
                            if (firstVisibleItem != null) {
                                isUpdate = ((Integer) firstVisibleItem) == 0;
                            }
                        }
                        // Ends the loop once setPlaying(false) has cleared the flag.
                        if (!isPlaying) {
                            return;
                        }
                        if (isUpdate) {
                            // 播放下一帧
                            mAnimatedGifDrawable.nextFrame();
                        }
                        // The next post waits for the duration of the frame that is now current.
                        mHandler.postDelayed(this, mAnimatedGifDrawable.getFrameDuration());
                    }
                };
                // The first run happens on a later Handler turn, not inside play.
                mHandler.post(mRunnable);
            }
        }
    }

    public void recycleBitmaps() {
        if (mAnimatedGifDrawable != null) {
            if (isPlaying) { // 仅在播放gif时回收动画帧
                mAnimatedGifDrawable.recylceBitmap();
                // Removes the pending frame post and drops the drawable, so getDrawable goes back
                // to the static first frame.
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
                mAnimatedGifDrawable = null;
                isPlaying = false;
            }
        }
    }

    public void setIsDefalult(boolean mIsDefalult) {
        this.mIsDefalult = mIsDefalult;
    }

    /**
     * Setting false stops frame advances at the Runnable's next run, and drawing goes back to the
     * static image.
     */
    public void setPlaying(boolean pPlaying) {
        isPlaying = pPlaying;
    }

}
