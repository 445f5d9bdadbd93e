/*
 * setPreviewSize and setCroppedSize only store values. The next measure pass sizes the view from
 * the cropped ratio. The next layout then sets a transform that restores the preview's own
 * proportions along the height.
 */
package cn.ralvonex.light.ffmpegrecorder;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * 固定比例的预览：视图宽取可用宽度，高按裁剪尺寸（croppedWidth×croppedHeight）的比例定；
 * 预览画面（previewWidth×previewHeight，按屏幕方向）按原比例铺满宽度，超出视图的部分裁去。
 */
public class FixedRatioCroppedTextureView extends TextureView {

    private int previewWidth;
    private int previewHeight;
    private int croppedWidth;
    private int croppedHeight;

    public FixedRatioCroppedTextureView(Context context) {
        super(context);
    }

    public FixedRatioCroppedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void setCroppedSize(int croppedWidth, int croppedHeight) {
        this.croppedWidth = croppedWidth;
        this.croppedHeight = croppedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a cropped size the view measures like a plain TextureView.
        if (croppedWidth <= 0 || croppedHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; e.g. width 1080 with a 4×3 crop gives 1080×810, with integer
        // division dropping any fraction.
        int height = width * croppedHeight / croppedWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0 || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        // 画面本被拉伸到视图大小；纵向改按预览的比例，从顶端起显示
        Matrix matrix = new Matrix();
        // Scaling from the origin keeps the top edge. A 1080×1080 view with a 480×640 preview gets
        // 1080×640/480/1080 ≈ 1.33, so the image is 1440 tall and its lowest 360 pixels fall
        // outside.
        matrix.setScale(1f, (float) width * previewHeight / previewWidth / height);
        setTransform(matrix);
    }
}
