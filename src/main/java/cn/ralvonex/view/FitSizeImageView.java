/*
 * An ImageView that fits its image at the start edge (FIT_START), crops oversized bitmaps before
 * showing them, and paints a small GIF badge at the bottom-right when its tag under
 * ImageUtils.IMAGE_TAG_ID_KEY equals "gif", ignoring case. setImageBitmap passes every bitmap
 * through createBitmapThumbnail, which draws with a static Canvas, Paint and Rect reused across
 * all calls. Both setters then hand the displayed bitmap to setLayoutParamsByBitmap, which is
 * empty here.
 */
package cn.ralvonex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

public class FitSizeImageView extends ImageView {
	private final static Paint sPaint = new Paint();
	private final static Rect sBounds = new Rect();
	private static Canvas sCanvas = new Canvas();
	private static int MAX_IMAGE_HEIGHT = 450;
	private static int MAX_IMAGE_WIDTH = 450;
	private static int MAX_IMAGE_LIMIT = 2048;
	static {
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	// 超过上限的一边截取为固定尺寸，否则原样返回
	static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
		int currentWidth = bitmap.getWidth();
		int currentHeight = bitmap.getHeight();
		boolean needScale = false;
		int viewWidth = bitmap.getWidth();
		int viewHeight = bitmap.getHeight();

		// Each side is checked on its own against 2048, and only that side is cut to 450. A bitmap
		// no larger than 2048 on both sides is returned unchanged.
		if (currentWidth > MAX_IMAGE_LIMIT) {
			needScale = true;
			viewWidth = MAX_IMAGE_WIDTH;
		}

		if (currentHeight > MAX_IMAGE_LIMIT) {
			needScale = true;
			viewHeight = MAX_IMAGE_HEIGHT;
		}
		if (!needScale) {
			return bitmap;
		}

		Bitmap thumbnail = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = sCanvas;
		Paint paint = sPaint;
		canvas.setBitmap(thumbnail);

		paint.setDither(false);
		paint.setFilterBitmap(true);

		Rect bounds = sBounds;
		bounds.set(0, 0, viewWidth, viewHeight);
		// Identical source and destination bounds copy the top-left region unscaled, so a
		// 3000x1200 bitmap becomes its leftmost 450x1200 pixels.
		canvas.drawBitmap(bitmap, bounds, bounds, paint);
		return thumbnail;
	}

	private final Context mContext;

	public FitSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setScaleType(ScaleType.FIT_START);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		Rect r = new Rect();
		this.getDrawingRect(r);
		Object tag = this.getTag(ImageUtils.IMAGE_TAG_ID_KEY);
		// The tag under key IMAGE_TAG_ID_KEY must be a String; any other type throws
		// ClassCastException.
		if (tag != null && ((String) tag).equalsIgnoreCase("gif")) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize(ContextUtils.dip2px(mContext, 12));
			p.setColor(0xff676767);
			p.setTextAlign(Paint.Align.LEFT);
			Rect rect = new Rect();
			// The badge box is 19dp wide and 10dp tall at the bottom-right of the drawing rect and
			// is filled gray; the text is then drawn in white with its baseline on the box bottom.
			rect.set(r.right - ContextUtils.dip2px(mContext, 19), r.bottom - ContextUtils.dip2px(mContext, 10), r.right,
					r.bottom);
			canvas.drawRect(rect, p);
			p.setColor(0xffffffff);
			canvas.drawText("GIF", rect.left, rect.bottom, p);
		}

		canvas.restore();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Bitmap thumbnail = null;
		// bm must not be null, since the thumbnail step reads its width and height first.
		thumbnail = createBitmapThumbnail(bm, this.getContext());
		super.setImageBitmap(thumbnail);
		setLayoutParamsByBitmap(thumbnail);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		BitmapDrawable drawable = (BitmapDrawable) this.getContext().getResources().getDrawable(resId);
		Bitmap bm = null;
		bm = drawable.getBitmap();
		setLayoutParamsByBitmap(bm);
	}

	protected void setLayoutParamsByBitmap(Bitmap bm) {
	}
}
