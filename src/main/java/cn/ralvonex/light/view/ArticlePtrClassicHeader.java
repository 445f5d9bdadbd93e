/*
 * Extends the library's classic pull-to-refresh header with its own title texts. The default
 * header runs first in each callback, and the overrides then rewrite the same title view. Refresh
 * preparation sets a prompt, and each crossing of the refresh offset under touch sets a hint.
 * Refresh start sets a refreshing text, and completion clears the title.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ralvonex.light.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class ArticlePtrClassicHeader extends PtrClassicDefaultHeader {
    // The default header keeps its title view private; this is the same view, found by its id.
    private TextView mTitleTextView;

    public ArticlePtrClassicHeader(Context context) {
        super(context);
        // The lookup follows super(...) so the default header's layout, which holds this view, is
        // already in place; the same holds in every constructor.
        mTitleTextView = (TextView) findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view_header_title);
    }

    public ArticlePtrClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleTextView = (TextView) findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view_header_title);
    }

    public ArticlePtrClassicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleTextView = (TextView) findViewById(in.srain.cube.views.ptr.R.id.ptr_classic_header_rotate_view_header_title);
    }

    /**
     * The default header's line-crossing hints are private, so they are called from here, after the
     * default header has written its own text.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        super.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        // A crossing is found by comparing the last and current Y positions against the refresh
        // offset, and only under touch in the prepare status. With an offset of 120, going from
        // 130 to 110 shrinks the pull back below the line and going from 110 to 130 grows it past
        // the line. Going from 130 to exactly 120 triggers neither.
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
                crossRotateLineFromBottomUnderTouch(frame);
            } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
                crossRotateLineFromTopUnderTouch(frame);
            }
        }
    }

    public void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mTitleTextView.setVisibility(VISIBLE);
        // The shorter pull-down prompt is used outside pull-to-refresh mode, matching the text
        // onUIRefreshPrepare sets in that mode.
        if (frame.isPullToRefresh()) {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_pull_down_to_refresh));
        } else {
            mTitleTextView.setText(getResources().getString(R.string.article_cube_ptr_pull_down));
        }
    }

    public void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // A release prompt is shown only outside pull-to-refresh mode; in that mode this crossing
        // leaves the title as it is.
        if (!frame.isPullToRefresh()) {
            mTitleTextView.setVisibility(VISIBLE);
            mTitleTextView.setText(R.string.article_cube_ptr_release_to_refresh);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        super.onUIRefreshBegin(frame);
        mTitleTextView.setText(R.string.article_cube_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        super.onUIRefreshComplete(frame);
        // The empty title stays until the next onUIRefreshPrepare writes a prompt.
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
