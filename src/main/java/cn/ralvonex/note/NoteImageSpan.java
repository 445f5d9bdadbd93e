/*
 * An ImageSpan that ignores the drawable given to its superclass and serves its own
 * BitmapDrawable, horizontally centred within a maximum width each time it is fetched. It keeps
 * the image and source URLs and a reply flag so touch handling can tell which picture was tapped.
 * recycleBitmaps frees the bitmap once the span is no longer shown.
 */
package cn.ralvonex.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.Gravity;

public class NoteImageSpan extends ImageSpan {
    private static final String TAG = "NoteImageSpan";
    private final String imageUrl;
    private final String imageSrcUrl;
    private final BitmapDrawable mDrawable;
    private final int mMaxWidth;
    private final boolean isReply;

    public NoteImageSpan(BitmapDrawable drawable, int maxWidth, String source, String imageUrl, String imageSrcUrl, boolean isReply) {
        // A null drawable is passed up because getDrawable is overridden; the superclass draws
        // whatever that override returns.
        super((Drawable) null, source, ImageSpan.ALIGN_BASELINE);
        this.imageUrl = imageUrl;
        this.imageSrcUrl = imageSrcUrl;
        mDrawable = drawable;
        mMaxWidth = maxWidth;
        this.isReply = isReply;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        try {
            // Any exception thrown while drawing, such as drawing a bitmap already freed by
            // recycleBitmaps, is printed and swallowed so the text still renders.
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getDrawable() {
        // 重新调整居中
        mDrawable.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bounds are recomputed on every call. A wider image is squeezed to mMaxWidth at its
        // intrinsic height; a narrower one is centred. Example: mMaxWidth 720 and width 400 give
        // left 160 and right 560.
        if (mDrawable.getIntrinsicWidth() > mMaxWidth) {
            mDrawable.setBounds(0, 0, mMaxWidth, mDrawable.getIntrinsicHeight());
        } else {
            int left = (mMaxWidth - mDrawable.getIntrinsicWidth()) / 2;
            int right = left + mDrawable.getIntrinsicWidth();
            mDrawable.setBounds(left, 0, right, mDrawable.getIntrinsicHeight());
        }
        return mDrawable;
    }

    public String getImageSrcUrl() {
        return imageSrcUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 是否是回帖的图片
     */
    public boolean isReplyImage() {
        return isReply;
    }

    public void recycleBitmaps() {
        if (mDrawable != null) {
            Bitmap bitmap = mDrawable.getBitmap();
            // The isRecycled guard makes a second call a no-op.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
    }
}
