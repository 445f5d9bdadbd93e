/*
 * Keeps a list of up to nine drawables and lays them out on each draw. The column count follows
 * from how many there are, the cells are squares inside the largest square that fits within the
 * padding, and every row, including a shorter last one, is centred.
 */
package cn.ralvonex.light.view.groupimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One round area showing up to nine avatars side by side (a group avatar): one avatar fills it, more
 * are laid out in a grid of two or three columns.
 */
public class CompositionAvatarView extends View {

    private static final int MAX_DRAWABLE_COUNT = 9;

    private final List<Drawable> mDrawables = new ArrayList<Drawable>();
    /**
     * Space between cells: 2 dp converted to pixels.
     */
    private final float mGap;

    public CompositionAvatarView(Context context) {
        this(context, null);
    }

    public CompositionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = 2 * context.getResources().getDisplayMetrics().density;
    }

    /** Adds an avatar; beyond nine it is ignored. */
    public void addDrawable(Drawable drawable) {
        if (drawable == null || mDrawables.size() >= MAX_DRAWABLE_COUNT) {
            return;
        }
        mDrawables.add(drawable);
        invalidate();
    }

    public void clearDrawable() {
        mDrawables.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mDrawables.size();
        if (count == 0) {
            return;
        }
        // One avatar uses one column, two to four use two, and five to nine use three. Rows are
        // rounded up, so 5 avatars make 3 columns and 2 rows.
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // With 5 avatars, a size of 100 and a gap of 2, each cell is (100 - 4) / 3 = 32 and the
        // two rows take 66, so top is 17 below the padding.
        float cell = (size - mGap * (columns - 1)) / columns;
        float top = getPaddingTop() + (size - (rows * cell + (rows - 1) * mGap)) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            // Only the last row can be short. For 5 avatars it holds 2, so its left margin is (100
            // - 66) / 2 = 17 and the two cells sit in the middle.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            float left = getPaddingLeft() + (size - (inRow * cell + (inRow - 1) * mGap)) / 2 + column * (cell + mGap);
            float y = top + row * (cell + mGap);
            Drawable drawable = mDrawables.get(i);
            // Bounds are truncated to whole pixels.
            drawable.setBounds((int) left, (int) y, (int) (left + cell), (int) (y + cell));
            drawable.draw(canvas);
        }
    }
}
