/*
 * Draws outlined text by pairing this TextView with a hidden second TextView, borderText, which is
 * never added to a parent. borderText paints the same text as an 8px white stroke. Measure, layout
 * and layout params are mirrored onto it, and onDraw paints it before this view's own fill so the
 * fill sits inside the outline.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.light.R;

/*
 * 显示带边框文字内容的一个类
 */
public class StrokeTextView extends TextView {
    private TextView borderText = null;// 用于描绘边框的 TextView

    /**
     * 构造函数
     * @param context
     */
    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    /**
     * 初始化 borderText 的参数
     */
    public void init() {
        TextPaint tp1 = borderText.getPaint();
        tp1.setStrokeWidth(8);// 设置描边宽度
        tp1.setStyle(Paint.Style.STROKE);// 对文字只描边
        borderText.setTextColor(getResources().getColor(R.color.white));// 设置描边颜色
        // Gravity is copied only here, so later setGravity calls on this view do not reach
        // borderText.
        borderText.setGravity(this.getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderText.draw(canvas);// 先画 boderText
        super.onDraw(canvas);// 再画自身
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence txt = borderText.getText();
        // Text is synced only during measure, so new text reaches borderText on the next measure
        // pass, and postInvalidate then redraws with the copy.
        if (txt == null || !txt.equals(this.getText())) {
            borderText.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs as this view, so both end up the same size.
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Giving borderText the same XML attributes keeps its text size and other settings in step
        // with this view; init then overrides its paint and color.
        borderText = new TextView(context, attrs);
        init();

    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

}
