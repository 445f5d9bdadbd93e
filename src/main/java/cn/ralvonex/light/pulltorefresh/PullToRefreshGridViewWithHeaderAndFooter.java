/*
 * Puts a GridViewWithHeaderAndFooter inside the pull-to-refresh base, as the view that
 * createRefreshableView builds. A setEmptyView call made on the inner grid is sent on to the outer
 * widget. setEmptyViewInternal reaches the grid's own setEmptyView directly, so the outer widget
 * can apply an empty view without the call coming back to it.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvonex.light.view.GridViewWithHeaderAndFooter;

/**
 * 下拉刷新的、可加头尾的 GridView。
 */
public class PullToRefreshGridViewWithHeaderAndFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridViewWithHeaderAndFooter(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter gv = new InternalGridView(context, attrs);
        // android.R.id.list is the framework's standard id for a list view.
        gv.setId(android.R.id.list);
        return gv;
    }

    class InternalGridView extends GridViewWithHeaderAndFooter implements EmptyViewMethodAccessor {

        InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(android.view.View emptyView) {
            // Sends an empty view set straight on the grid through the pull-to-refresh container
            // instead of applying it here.
            PullToRefreshGridViewWithHeaderAndFooter.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(android.view.View emptyView) {
            // Calls GridView's own setEmptyView and skips the override above; calling setEmptyView
            // here would send the call back to the outer widget again.
            super.setEmptyView(emptyView);
        }
    }
}
