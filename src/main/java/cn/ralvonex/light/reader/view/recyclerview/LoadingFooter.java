/*
 * Builds its row of a small spinner followed by a tip text in code, so it needs no layout file,
 * and lets the list owner switch what it shows through setState. Every constructor runs init,
 * which sizes the footer to the list width, adds the row and starts in Normal. Loading, TheEnd and
 * NetWorkError differ only in spinner visibility, tip text and whether a click listener survives,
 * and showView can hide the row whatever the state.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * Footer of a paged RecyclerView list. Shows a spinner while the next page loads, a tip at the
 * end of the list and a retry tip after a network error; Normal shows nothing.
 */
public class LoadingFooter extends RelativeLayout {

    /**
     * Last state passed to setState; it is recorded even when showView hides the row, so getState
     * reports the state, not what is on screen.
     */
    protected State mState = State.Normal;
    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private TextView mTipView;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12 dp in pixels, truncated: at density 2.0 this is 24 px, used above and below the row
        // and between spinner and tip.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setPadding(0, padding, 0, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mContentView.addView(mProgressBar);
        mTipView = new TextView(context);
        mTipView.setPadding(padding, 0, 0, 0);
        mContentView.addView(mTipView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mContentView, lp);
        // Hides the row at once, so a new footer takes no visible space until a state with content
        // is set.
        setState(State.Normal, true);
    }

    public State getState() {
        return mState;
    }

    public void setState(State status) {
        setState(status, true);
    }

    /**
     * @param showView whether the footer is shown for the new state
     */
    public void setState(State status, boolean showView) {
        mState = status;
        switch (status) {
            case Normal:
                setOnClickListener(null);
                // Normal always hides the row and ignores showView.
                mContentView.setVisibility(GONE);
                break;
            case Loading:
                setOnClickListener(null);
                mProgressBar.setVisibility(VISIBLE);
                mTipView.setText(R.string.list_footer_loading);
                mContentView.setVisibility(showView ? VISIBLE : GONE);
                break;
            case TheEnd:
                setOnClickListener(null);
                mProgressBar.setVisibility(GONE);
                mTipView.setText(R.string.list_footer_end);
                mContentView.setVisibility(showView ? VISIBLE : GONE);
                break;
            case NetWorkError:
                // Unlike the other states this case leaves the click listener alone, so a listener
                // the caller sets for retrying keeps working; set it after this call, because
                // switching to any other state clears it.
                mProgressBar.setVisibility(GONE);
                mTipView.setText(R.string.network_error);
                mContentView.setVisibility(showView ? VISIBLE : GONE);
                break;
            default:
                break;
        }
    }

    public enum State {
        /**
         * 正常
         */
        Normal,
        /**
         * 加载到最底了
         */
        TheEnd,
        /**
         * 加载中..
         */
        Loading,
        /**
         * 网络异常
         */
        NetWorkError
    }
}
