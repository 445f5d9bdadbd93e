/*
 * RecyclerView asks getItemOffsets for space after every item but the last: to the right when
 * horizontal, below otherwise. onDraw fills that space with the divider drawable for each child on
 * screen.
 */
package cn.ralvonex.light.vision.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of a set width between the items of a list (orientation 0: side by side, 1: one under the
 * other), painted with the divider drawable when one is set. No gap follows the last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;
    /**
     * Gap size in pixels. It is 0 until setWidth is called, and 0 leaves no gap.
     */
    private int mWidth;
    private Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setDividerDrawable(Drawable divider) {
        mDivider = divider;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter every item counts as last, so no gaps are made.
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == HORIZONTAL) {
            outRect.set(0, 0, mWidth, 0);
        } else {
            outRect.set(0, 0, 0, mWidth);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            // Without a drawable the gaps stay empty.
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (mOrientation == HORIZONTAL) {
                // The divider covers exactly the offset: mWidth to the right of the child across
                // its height, or mWidth below it across its width.
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mWidth, child.getBottom());
            } else {
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mWidth);
            }
            mDivider.draw(c);
        }
    }
}
