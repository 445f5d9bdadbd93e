/*
 * Drives the loading footer of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter, using that adapter's footer slot as the only shared state.
 * The activity overload creates the footer on first use and scrolls to the end. The plain overload
 * and the getter act only on a footer that already exists. With any other adapter, or none, every
 * method does nothing and the getter reports Normal.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewStateUtils {

    /**
     * A finishing activity is skipped because it supplies the context for a new LoadingFooter. The
     * error listener is attached only for NetWorkError, so other states leave any listener set
     * earlier in place.
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null &&
                outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {

            // With fewer than 10 inner items, for example 9, the method returns before touching
            // the footer, so short lists never get one through this call.
            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;

            //内部item少于10个时不处理
            if (headerAndFooterAdapter.getInnerAdapter().getItemCount() < 10) {
                return;
            }

            //已经存在一个footer
            if (headerAndFooterAdapter.getFooterViewsCount() > 0) {
                // The cast assumes the existing footer is a LoadingFooter; any other view in that
                // slot throws ClassCastException.
                LoadingFooter footer = (LoadingFooter) headerAndFooterAdapter.getFooterView();
                footer.setState(state);

                if (state == LoadingFooter.State.NetWorkError) {
                    footer.setOnClickListener(errorListener);
                }

                // getItemCount() counts headers and footers too, so getItemCount() - 1 is the last
                // adapter position, and scrolling there brings it into view.
                recyclerView.scrollToPosition(headerAndFooterAdapter.getItemCount() - 1);
            } else {
                LoadingFooter footer = new LoadingFooter(activity);
                footer.setState(state);

                if (state == LoadingFooter.State.NetWorkError) {
                    footer.setOnClickListener(errorListener);
                }

                headerAndFooterAdapter.addFooterView(footer);

                recyclerView.scrollToPosition(headerAndFooterAdapter.getItemCount() - 1);
            }

        }
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null &&
                outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {

            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;

            //已经存在一个footer
            if (headerAndFooterAdapter.getFooterViewsCount() > 0) {
                LoadingFooter footer = (LoadingFooter) headerAndFooterAdapter.getFooterView();
                return footer.getState();
            }
        }
        return LoadingFooter.State.Normal;
    }

    /**
     * Unlike the activity overload, this never creates a footer, skips the 10-item check, and does
     * not scroll, so it is a no-op until a footer exists.
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {

            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;

            //已经有footer
            if (headerAndFooterAdapter.getFooterViewsCount() > 0) {
                LoadingFooter footer = (LoadingFooter) headerAndFooterAdapter.getFooterView();
                footer.setState(state);
            }
        }
    }
}
