/*
 * Translates ViewHolder positions and manages a single header and footer for a RecyclerView whose
 * adapter is a HeaderAndFooterRecyclerViewAdapter. Every method first checks the adapter type. For
 * any other adapter, the position methods return the raw ViewHolder value and the add and remove
 * methods do nothing. The position methods subtract the header count so callers get an index into
 * the inner adapter. The setters add a view only when that slot is empty, so through them at most
 * one header and one footer are added.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于获取RecyclerView当然ViewHolder对应在Adapter中的position
 * 以及增减HeaderView和FooterView
 */
public class RecyclerViewUtils {

    /**
     * Example: with 2 headers, a holder at adapter position 5 maps to inner position 3, while a
     * header itself maps to a negative value.
     */
    public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        //外层adapter是否可用
        if (outerAdapter != null &&
                outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            //内部的adapter是否有head
            int headerCount = ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getHeaderViewsCount();
            if (headerCount > 0) {
                return vh.getAdapterPosition() - headerCount;
            }
        }
        return vh.getAdapterPosition();
    }

    /**
     * Applies the same header offset as getAdapterPosition, but to the layout position, which can
     * differ from the adapter position while adapter changes are still pending.
     */
    public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        //外层adapter是否可用
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            //内部的adapter是否有head
            int headerCount = ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getHeaderViewsCount();
            if (headerCount > 0) {
                return vh.getLayoutPosition() - headerCount;
            }
        }
        return vh.getLayoutPosition();
    }

    /**
     * Removes only the view returned by getFooterView, and the call is skipped when no footer is
     * present.
     */
    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {

            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;

            if (headerAndFooterAdapter.getFooterViewsCount() > 0) {
                headerAndFooterAdapter.removeFooterView(headerAndFooterAdapter.getFooterView());
            }

        }
    }


    /**
     * Mirrors removeFooterView for the header slot, removing the view returned by getHeaderView.
     */
    public static void removeHeaderView(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
            if (headerAndFooterAdapter.getHeaderViewsCount() > 0) {
                headerAndFooterAdapter.removeHeaderView(headerAndFooterAdapter.getHeaderView());
            }

        }
    }

    /**
     * A second call while a footer is present is ignored rather than replacing it; call
     * removeFooterView first to swap footers.
     */
    public static void setFooterView(RecyclerView recyclerView, View footerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
            if (headerAndFooterAdapter.getFooterViewsCount() == 0) {
                headerAndFooterAdapter.addFooterView(footerView);
            }
        }
    }

    /**
     * Same rule as setFooterView: the header is added only when the header count is zero.
     */
    public static void setHeaderView(RecyclerView recyclerView, View headerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
            if (headerAndFooterAdapter.getHeaderViewsCount() == 0) {
                headerAndFooterAdapter.addHeaderView(headerView);
            }
        }

    }

}
