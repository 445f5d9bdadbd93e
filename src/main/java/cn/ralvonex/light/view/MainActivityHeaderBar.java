/*
 * Builds a horizontal row of tab titles, each inflated from a layout whose text view gets its tab
 * index as view id, so findViewById(index) later reaches that tab's title. create must run before
 * the calls that touch tabs; it fills mHeaderView and the arrow array, both indexed by tab
 * position. A tap goes through onHeaderClick: a new tab is restyled by setSelection and reported
 * to the ClickListener, while a repeat tap on the selected tab opens its drop-down when that tab
 * has an arrow. mCurPosition holds the selected index shared by all these paths.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.RedTipTextView;
import cn.ralvonex.log.Log;

import java.util.List;

/**
 * 标题框
 */

public class MainActivityHeaderBar extends LinearLayout {
    private static final String TAG = MainActivityHeaderBar.class.getSimpleName();
    public static final int ARROW_NON = -1;
    public static final int ARROW_UP = 0;
    public static final int ARROW_DOWN = 1;
    private ClickListener mClickListener;
    private View[] mHeaderView;
    private int mCurPosition = -1;
    /**
     * Arrow code per tab index, as given to create or reset; it needs an entry for every tab,
     * since it is read by tab position.
     */
    private int[] mArrowDirection;
    private List<RedTipTextView> mGroupButtons;
    private DropDownListener mDropDownListener;
    /**
     * Set at the end of the first create; from then on create forwards to reset, so the views are
     * not rebuilt.
     */
    private boolean mIsInitialized = false;

    public MainActivityHeaderBar(Context context) {
        super(context);
        initialize();
    }

    public MainActivityHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The view id equals the tab index set in create. The previous index is saved first because
     * setSelection overwrites mCurPosition, so tapping tab 2 while tab 0 is selected calls
     * onClicked(v, 2, 0). A tap on the already selected tab only reaches the DropDownListener, and
     * only when its arrow code is not ARROW_NON.
     */
    private void onHeaderClick(View v) {
        int position = v.getId();
        Log.d(TAG, position + "/" + mCurPosition + "/" + ((TextView) v).getText());

        if (position != mCurPosition) {
            int preSelectedPosition = mCurPosition;
            setSelection(position);

            mCurPosition = position;

            if (mClickListener != null) {
                mClickListener.onClicked(v, position, preSelectedPosition);
            }
        } else {
            if (mArrowDirection[position] != ARROW_NON) {
                final TextView textView = mHeaderView[position].findViewById(position);
                if (textView != null) {
                    Log.d(TAG, "onClick@" + TAG + ": " + textView.getText().toString());
                    if (mDropDownListener != null) {
                        mDropDownListener.onDropDown(textView, position);
                    }
                }
            }
        }
    }

    private void initialize() {
        Log.d(TAG, "initialize");
        setOrientation(LinearLayout.HORIZONTAL);
        // These parameters assume a RelativeLayout parent: the bar is centered horizontally and
        // aligned with the parent's bottom edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
        this.setLayoutParams(layoutParams);
    }

    /**
     * The selected style is a bold title with the solid_line drawable shown below the text.
     */
    private void setTextSelected(@NonNull TextView view) {
        view.setTypeface(null, Typeface.BOLD);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.solid_line));
    }

    /**
     * Removes bold and the underline, and hides the arrow on tabs that have one; the id is the tab
     * index, so it also indexes mArrowDirection.
     */
    private void setTextUnselected(@NonNull TextView view) {
        view.setTypeface(null, Typeface.NORMAL);
        int viewId = view.getId();

        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (mArrowDirection[viewId] != ARROW_NON) {
            showArrow(viewId, ARROW_NON);
        }
    }

    private void setTextUnselected(int pos) {
        TextView view = mHeaderView[pos].findViewById(pos);
        setTextUnselected(view);
    }

    /**
     * 初始化
     *
     * @param titles       标题
     * @param arrowPos     箭头
     * @param defaultIndex 默认位置
     */
    public void create(@NonNull String[] titles, @NonNull int[] arrowPos, int defaultIndex) {
        if (mIsInitialized) {
            reset(titles, arrowPos, defaultIndex);
            return;
        }

        this.removeAllViews();
        mHeaderView = new View[titles.length];
        // Set before any selection change, so the default tab counts as selected without an
        // unselect pass.
        mCurPosition = defaultIndex;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mHeaderView.length; i++) {
            View barLayout = inflater.inflate(R.layout.main_header_bar, null);

            TextView textView = barLayout.findViewById(R.id.header_bar_text);
            // Replacing the layout id with the index is what lets every other method find a title
            // with findViewById(pos).
            textView.setId(i);
            textView.setText(titles[i]);
            if (defaultIndex == i) {
                setTextSelected(textView);
            }
            this.addView(barLayout);
            mHeaderView[i] = barLayout;
            mArrowDirection = arrowPos;

            textView.setOnClickListener(v -> onHeaderClick(v));
        }

        onNightModeChanged();
        mIsInitialized = true;
    }

    public String getText(int pos) {
        TextView txt = mHeaderView[pos].findViewById(pos);
        return txt.getText().toString();
    }

    /**
     * Does nothing before create; after it, recolors every title with the current main color
     * resource.
     */
    public void onNightModeChanged() {
        if (mHeaderView == null) {
            return;
        }

        int resId = StyleUtils.getMainColorRes(getContext());
        for (int it = 0; it < mHeaderView.length; it++) {
            TextView textView = mHeaderView[it].findViewById(it);
            textView.setTextColor(getResources().getColor(resId));
        }
    }

    /**
     * The tab count stays as create built it: extra titles are dropped by the bounds check in
     * setText, and tabs without a new title keep their old text.
     */
    public void reset(@NonNull String[] titles, @NonNull int[] arrowPos, int defaultIndex) {
        if (!mIsInitialized) {
            create(titles, arrowPos, defaultIndex);
            return;
        }

        mArrowDirection = arrowPos;
        for (int i = 0; i < titles.length; i++) {
            setText(i, titles[i]);
        }
        setSelection(defaultIndex);
    }

    /**
     * 设置下拉点击事件
     */
    public void setDropDownListener(@NonNull DropDownListener listener) {
        mDropDownListener = listener;
    }

    public void setOnClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    /**
     * When pos differs from the current index, both must be valid tab positions. The arrow of pos
     * is redrawn even if pos is already selected, so an arrow code changed by reset shows up.
     */
    public void setSelection(int pos) {
        if (mHeaderView == null) {
            return;
        }

        TextView textView;
        if (pos != mCurPosition) {
            TextView preTextView = mHeaderView[mCurPosition].findViewById(mCurPosition);

            setTextUnselected(preTextView);
            textView = mHeaderView[pos].findViewById(pos);

            setTextSelected(textView);
        }
        if (pos != mCurPosition) {
            showArrow(mCurPosition, ARROW_NON);
        }
        showArrow(pos, mArrowDirection[pos]);

        mCurPosition = pos;
    }

    public void hideRedTipShow(int position) {
    }

    public void showRedTipShow(int position) {
    }

    /**
     * 设置标题
     */
    public void setText(int pos, @NonNull String text) {
        // Out-of-range positions are ignored.
        if (pos >= 0 && pos < this.mHeaderView.length) {
            TextView txt = mHeaderView[pos].findViewById(pos);
            txt.setText(text);
        }
    }

    public void setText(@NonNull String text) {
        TextView txt = mHeaderView[mCurPosition].findViewById(mCurPosition);
        txt.setText(text);
    }

    /**
     * 显示箭头
     */
    public void showArrow(int pos, int dir) {
        ImageView img = mHeaderView[pos].findViewById(R.id.header_bar_arrow);

        // A code other than the three constants leaves the image as it was.
        switch (dir) {
            case ARROW_UP:
                img.setImageResource(R.drawable.tab_up);
                img.setVisibility(View.VISIBLE);
                break;
            case ARROW_DOWN:
                img.setImageResource(R.drawable.tab_down);
                img.setVisibility(View.VISIBLE);
                break;
            case ARROW_NON:
                img.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Called with the title view when the selected tab is tapped again and has an arrow.
     */
    public interface DropDownListener {
        void onDropDown(@NonNull View view, int pos);
    }

    /**
     * Receives the newly selected index and the one selected before the tap.
     */
    public interface ClickListener {
        void onClicked(View view, int curPos, int preSelectedPos);
    }

}
