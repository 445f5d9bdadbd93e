/*
 * Tab strip that draws a row of equally weighted titles over a sliding underline. The underline's
 * container is one third of this view's width. Callers set titles with setTitleString, then call
 * setParams to build the children, and setLength tags each title with its index and attaches click
 * handling. A click reports that index to the listener through setSelection. setPosition shifts
 * the underline by a whole position plus a fractional offset, and onNightModeChanged reapplies the
 * mode colors.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.live.streampusher.utils.DialogUtils;
import cn.ralvonex.light.util.StyleUtils;

public class ColorChangeIndicator extends FrameLayout implements View.OnClickListener {
    private String[] mTitles;
    private int position;
    private float offset;
    /**
     * mTextSize starts at 8 density-scaled pixels, so density 2 gives 16 px, and is applied in px
     * by addLayoutView; setTitleTextSize must come before setParams to take effect.
     */
    private float mDensity, mTextSize;
    private int mTextPaddingLeftRight, mTextPaddingTopBottom;
    private FrameLayout.LayoutParams mParamsChildBack;
    /**
     * mViewWidth is the underline container's width from onMeasure; it is 0 before the first
     * measure, so setPosition leaves the line in place until then.
     */
    private int mViewWidth, mHeight;
    private int mColorTextBack, mColorTextCurrent;
    private int mBacktextHeight;
    private OnIndicatorItemSelectListener mListener;
    private RelativeLayout selectLineLayout;
    /**
     * Stored by setLength and used as the bound in onNightModeChanged, so it counts only the
     * titles built by the last setParams.
     */
    private int mChildCount;
    private TextView mBackText;
    private LinearLayout mLinearLayout;
    private View selectLine;

    public ColorChangeIndicator(Context context) {
        this(context, null);
    }

    public ColorChangeIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorChangeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitData(getContext());
        InitLinearLayout(getContext());
    }

    private void InitData(Context context) {
        //后置 Text 对象
        mBackText = new TextView(context);
        //选择滑动线
        selectLineLayout=new RelativeLayout(context);
        selectLine=new View(context);
        // A 20dp by 3dp bar centred at the bottom of its container, so it sits centred under the
        // title area the container covers.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DialogUtils.dpToPx(20f, getContext().getResources()),
                DialogUtils.dpToPx(3f, getContext().getResources()));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectLine.setBackgroundResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.bg_444444_3dp_cornors));
        selectLineLayout.addView(selectLine,layoutParams);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextSize = mDensity * (16 / 2.0f);
        //后置 Text 的颜色
        mColorTextBack = StyleUtils.getColor(getContext(), R.color.font_maincolor_night, R.color.color_308ee8);
        //当前 Text 的颜色
        mColorTextCurrent = getResources().getColor(R.color.white);
    }

    private void InitLinearLayout(Context context) {
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public interface OnIndicatorItemSelectListener {
        void OnItemSelected(int selected);
    }

    private void setLength() {
        mChildCount = mLinearLayout.getChildCount();
        for (int i = 0; i < mChildCount; i++) {
            View view = mLinearLayout.getChildAt(i);
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    public void addLayoutView(Context context) {
        // One params object serves all titles; zero width with weight 1 splits the row equally
        // among them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;

        for (int i = 0; i < mTitles.length; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setText(mTitles[i]);
            //设置文字颜色
            textView.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(getContext())));
            textView.setLayoutParams(layoutParams);
            mLinearLayout.addView(textView);
        }
    }

    public float getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View view) {
        // The tag is the index set by setLength, unboxed from Integer.
        setSelection((Integer) view.getTag());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The container is one third of the measured width, so a 900 px view gives 300 px, which
        // setPosition uses as the step per position.
        mParamsChildBack = new FrameLayout.LayoutParams(getMeasuredWidth() / 3, LayoutParams.MATCH_PARENT);
        selectLineLayout.setLayoutParams(mParamsChildBack);
        mViewWidth = mParamsChildBack.width;
    }

    public void onNightModeChanged() {
        // Every child is cast to TextView, which holds because addLayoutView adds only TextViews
        // to the row.
        for (int i = 0; i < mChildCount; i++) {
            TextView textView = (TextView) mLinearLayout.getChildAt(i);
            //设置文字颜色
            textView.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(getContext())));
        }
        //设置Indicator背景颜色
        selectLine.setBackgroundResource(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.bg_444444_3dp_cornors));
    }

    public void setColorTextBack(int color) {
        mColorTextBack = color;
    }

    public void setColorTextCurrent(int color) {
        mColorTextCurrent = color;
    }

    public void setOnIndicatorItemSelectListener(OnIndicatorItemSelectListener listener) {
        this.mListener = listener;
    }

    public void setParams() {
        if (mTitles != null) {
            // Rebuilds from scratch; the underline container is added before the title row, so the
            // titles draw on top of it. Nothing happens while mTitles is null.
            removeAllViews();
            mLinearLayout.removeAllViews();
            addLayoutView(getContext());
            addView(selectLineLayout);
            addView(mLinearLayout);
            setLength();
        }
    }

    public void setPosition(int position, float offset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // For example, position 1 with offset 0.5 and a 300 px step moves the line by 450 px;
            // older platforms get the same shift as a left margin.
            selectLineLayout.setTranslationX(position * mViewWidth + mViewWidth * offset);
        } else {
            // 给滑动线添加左边距
            mParamsChildBack.leftMargin = (int) (position * mViewWidth + mViewWidth * offset);
            selectLineLayout.setLayoutParams(mParamsChildBack);
        }
        this.position = position;
        this.offset = offset;
    }

    public void setSelection(int selectText) {
        // Only reports the index; the underline moves through setPosition.
        if (mListener != null) {
            mListener.OnItemSelected(selectText);
        }
        for (int i = 0; i < mChildCount; i++) {
        }
    }

    public void setTextPadding(int leftRight, int topBottom) {
        mTextPaddingLeftRight = leftRight;
        mTextPaddingTopBottom = topBottom;
    }

    public void setTitleString(String[] titles) {
        mTitles = titles;
    }

    public void setTitleTextSize(float textSize) {
        mTextSize = textSize;
    }
}
