/*
 * Base activity whose action bar holds a custom title and a hint view that take turns being
 * visible as a ListView scrolls. Scrolling back up more than six rows from the last resting
 * position hides the title and shows the hint. Tapping the bar shows the title again and arms a
 * flag, and when the list next comes to rest at the top, the paired ScrollableLayout is reset to
 * the origin. By default, tapping the title finishes the activity.
 */
package cn.ralvonex.light.ui;

import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;

public class ActionBarCenterToastActivityBase extends ActionBarActivityBase {
    private ActionBar mActionBar;
    protected TextView mTitleView;
    private View mHint;
    private View mActionbarLayout;

    /**
     * Starts true, so the first rest at the top also resets the scrollable layout.
     */
    protected boolean mIsCalledBackFirstItem = true;
    /**
     * Position of the first visible row when the list last came to rest; showTitle resets it to 0.
     */
    protected int mFirstVisiblePosition = 0;

    public void hideHint() {
        if (mHint.getVisibility() == View.VISIBLE) {
            mHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The title and the hint are kept alternating: hiding the title shows the hint, and showTitle
     * hides the hint again.
     */
    public void hideTitle() {
        showHint();
        if (mTitleView.getVisibility() == View.VISIBLE) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);

        mActionbarLayout = View.inflate(this, R.layout.actionbar_toast_layout, null);
        mHint = mActionbarLayout.findViewById(R.id.hint);
        mTitleView = (TextView) mActionbarLayout.findViewById(R.id.actionbar_title_text);
        setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The custom view fills the bar from the left, and the -10 margin shifts it slightly left.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, Gravity.LEFT);
        lp.leftMargin = -10;
        mActionBar.setCustomView(mActionbarLayout, lp);
        displayActionBack(mActionBar);
    }

    public void setActionBarListener(View.OnClickListener onClickListener) {
        final View.OnClickListener listener = onClickListener;
        // The wrapper always shows the title and arms the reset flag; the listener passed in may
        // be null.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitle();
                if (listener != null) {
                    listener.onClick(view);
                }

                mIsCalledBackFirstItem = true;
            }
        };
        mActionbarLayout.setOnClickListener(clickListener);

    }

    protected void setOnScrollListenr(final ListView listView, final ScrollableLayout scrollableLayout) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a list at rest updates the stored position, so the comparison in onScroll
                // measures from where scrolling started.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mFirstVisiblePosition = listView.getFirstVisiblePosition();
                    // The flag is cleared after one reset, so the layout is reset only once per
                    // tap on the action bar.
                    if (mIsCalledBackFirstItem && listView.getFirstVisiblePosition() == 0) {
                        if (scrollableLayout != null) {
                            scrollableLayout.scrollTo(0, 0);
                        }
                        mIsCalledBackFirstItem = false;
                    }
                    if (listView.getFirstVisiblePosition() == 0) {
                        showTitle();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the title when scrolling back up more than six rows. For example, resting
                // at row 20 and scrolling to row 13 gives -7 and hides it, while row 14 gives -6
                // and does not; row 0 never hides it.
                if (firstVisibleItem - mFirstVisiblePosition < -6 && firstVisibleItem != 0) {
                    hideTitle();
                }
            }
        });

    }

    public void setTitle(String title) {
        // An empty or null title keeps the text that was shown before.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public void setTitleListener(View.OnClickListener listener) {
        // Before initActionBar runs, mTitleView is null and this call does nothing.
        if (mTitleView != null) {
            mTitleView.setOnClickListener(listener);
        }
    }

    public void showHint() {
        if (mHint.getVisibility() == View.INVISIBLE) {
            mHint.setVisibility(View.VISIBLE);
        }
    }

    public void showTitle() {
        mFirstVisiblePosition = 0;
        hideHint();
        if (mTitleView.getVisibility() == View.GONE) {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }
}
