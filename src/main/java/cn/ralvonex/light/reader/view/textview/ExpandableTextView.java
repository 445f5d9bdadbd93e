/*
 * Shows a text clipped to four lines above a toggle glyph. A tap on either the text or the toggle
 * flips mCollapsed, and applyState sets the line limit and the glyph to match. findViews binds the
 * two views once, either after inflation or on the first setText, so instances built in code work
 * too.
 */
package cn.ralvonex.light.reader.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * Text that shows its first lines and expands to the full text when tapped; a second tap collapses
 * it again. The text view (expandable_text) and the toggle (expand_collapse) come from the layout;
 * missing ones are created.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 4;

    protected TextView mTv;
    protected TextView mButton;
    private boolean mCollapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        // Runs once; later calls from setText return here, so no second pair of views is added.
        if (mTv != null) {
            return;
        }
        View tv = findViewById(R.id.expandable_text);
        if (tv instanceof TextView) {
            mTv = (TextView) tv;
        } else {
            mTv = new TextView(getContext());
            // Created views are appended after any children the layout already has.
            addView(mTv);
        }
        View button = findViewById(R.id.expand_collapse);
        if (button instanceof TextView) {
            mButton = (TextView) button;
        } else {
            mButton = new TextView(getContext());
            addView(mButton);
        }
        mTv.setOnClickListener(this);
        mButton.setOnClickListener(this);
        applyState();
    }

    @Override
    public void onClick(View view) {
        mCollapsed = !mCollapsed;
        applyState();
    }

    private void applyState() {
        mTv.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        mButton.setText(mCollapsed ? "\u25BC" : "\u25B2");
    }

    public void setText(CharSequence text) {
        findViews();
        // New text always starts collapsed, whatever the previous state.
        mCollapsed = true;
        mTv.setText(text);
        applyState();
    }

    public CharSequence getText() {
        // Before any view is bound this returns an empty string instead of failing.
        return mTv == null ? "" : mTv.getText();
    }
}
