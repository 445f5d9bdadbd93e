/*
 * A horizontal LinearLayout pairing an image with a caption, both built from an inflated layout
 * and configured from XML attributes. The constructors that take attributes inflate the layout and
 * then read the DescImageView styleable. Each attribute is applied only if it is present, so
 * absent ones keep the layout's defaults. The exception is the image, which is hidden when its
 * attribute is not given.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class DescImageView extends LinearLayout {
    private ImageView img;
    private TextView text;

    public DescImageView(Context context) {
        super(context);
    }

    public DescImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DescImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_desc_layout, this);
        img = (ImageView) view.findViewById(R.id.img);
        text = (TextView) view.findViewById(R.id.text1);


        // The numeric indices follow the order of entries in R.styleable.DescImageView: 0 is text,
        // 1 is image, 2 is color and 3 is size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DescImageView);
        //图片
        if (a.hasValue(1)) {
            // The fallback drawable only matters if the resource cannot be resolved, since
            // hasValue already confirmed the attribute is set.
            int resourceId = a.getResourceId(1, R.drawable.floor_comment_unliked);
            img.setImageResource(resourceId);
        } else {
            img.setVisibility(View.GONE);
        }
        //文字大小
        if (a.hasValue(3)) {
            int dimensionPixelSize = a.getDimensionPixelSize(3, 36);
            // The size is already converted to pixels, so COMPLEX_UNIT_PX stops setTextSize from
            // scaling it a second time.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
        }
        //文字
        if (a.hasValue(0)) {
            String string = a.getString(0);
            text.setText(string);
        }
        //文字颜色
        if (a.hasValue(2)) {
            int color = a.getColor(2, Color.BLACK);
            text.setTextColor(color);
        }
    }

    public void setImageResource(int resourceId) {
        img.setImageResource(resourceId);
    }

    public void setText(String string) {
        text.setText(string);
    }
}
