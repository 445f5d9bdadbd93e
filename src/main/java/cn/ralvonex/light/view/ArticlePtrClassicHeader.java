package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvonex.light.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Header text for article lists; the hints follow whether the frame refreshes while pulling or
 * only on release.
 */
public class ArticlePtrClassicHeader extends PtrClassicDefaultHeader {
    public ArticlePtrClassicHeader(Context context) {
        super(context);
    }

    public ArticlePtrClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticlePtrClassicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hint shown when the pull moves back across the refresh line.
     */
    @Override
    public void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mTitleTextView.setVisibility(VISIBLE);
        if (frame.isPullToRefresh()) {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_pull_down_to_refresh));
        } else {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_pull_down));
        }
    }

    @Override
    public void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // In pull-to-refresh mode this leaves the text alone, so the release hint appears only
        // when the frame waits for release.
        if (!frame.isPullToRefresh()) {
            mTitleTextView.setVisibility(VISIBLE);
            mTitleTextView.setText(R.string.article_cube_ptr_release_to_refresh);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Set after super so this text replaces the one the default header wrote.
        super.onUIRefreshBegin(frame);
        mTitleTextView.setText(R.string.article_cube_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Cleared after super so no status text is left once refresh ends.
        super.onUIRefreshComplete(frame);
        mTitleTextView.setText("");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        super.onUIRefreshPrepare(frame);
        if (frame.isPullToRefresh()) {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_release_to_refresh));
        } else {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_pull_down));
        }
    }
}
