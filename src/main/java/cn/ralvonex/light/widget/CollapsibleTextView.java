/*
 * Shows text in a TwitterTextView, with a label below that appears when the text runs past eight
 * lines, or always when forced. Every layout pass posts InnerRunnable, which reads the laid-out
 * line count and sets the label's visibility. setDesc and setIsAwayShowMore request a layout to
 * trigger that check. A click on the label only goes to the listener from setOnBowerClickListener;
 * this class sets no line limit on the text.
 */
package cn.ralvonex.light.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.view.TwitterTextView;

/**
 * 可折叠的TextView
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_MAX_LINE_COUNT = 8; //默认展示行数
    private final TwitterTextView desc;
    private final TextView descOp;

    private boolean mNoShowMore = false;
    /**
     * Takes precedence over mNoShowMore in InnerRunnable.
     */
    private boolean mIsAwayShowMore = false; //不管多少行都显示展开

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View mView = LinearLayout.inflate(context, R.layout.collapsible_textview, this);
        mView.setPadding(0, -1, 0, 0);
        desc = (TwitterTextView) mView.findViewById(R.id.desc_tv);
        descOp = (TextView) mView.findViewById(R.id.desc_op_tv);
        descOp.setOnClickListener(this);
    }

    public TwitterTextView getDesc() {
        return desc;
    }

    public TextView getDescOp() {
        return descOp;
    }

    @Override
    public void onClick(View view) {
        if (mOnBowerClickListener != null)
            mOnBowerClickListener.onClick(view);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The visibility check is posted so that it runs after this layout pass ends, when the
        // line count reflects the new bounds.
        post(new InnerRunnable());
    }

    public final void setDesc(final CharSequence text, TextView.BufferType type) {
        desc.setVisibility(VISIBLE);
        desc.setText(text, type);
        requestLayout();
    }

    public void setIsAwayShowMore(boolean isAwayShowMore) {
        mIsAwayShowMore = isAwayShowMore;
        requestLayout();
    }

    public void setNoShowMore(boolean isNoShowMore) {
        // No layout is requested here, so the change takes effect only at the next layout pass.
        mNoShowMore = isNoShowMore;
    }

    private View.OnClickListener mOnBowerClickListener;

    public void setOnBowerClickListener(View.OnClickListener listener) {
        this.mOnBowerClickListener = listener;
    }

    public void setTextColor(int color){
        desc.setTextColor(color);
    }

    class InnerRunnable implements Runnable {

        @Override
        public void run() {
            // Forced display wins; otherwise 9 lines without mNoShowMore shows the label, and 8
            // lines hides it.
            if (mIsAwayShowMore) {
                descOp.setVisibility(View.VISIBLE);
            } else if (desc.getLineCount() > DEFAULT_MAX_LINE_COUNT && !mNoShowMore) {
                descOp.setVisibility(View.VISIBLE);
            } else {
                descOp.setVisibility(View.GONE);
            }
        }
    }
}
