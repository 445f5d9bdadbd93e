/*
 * Supplies a plain divider row between feed sections by inflating a fixed layout. Nothing in it
 * depends on the bound FeedDivider, so binding does no work.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.R;
import cn.ralvonex.light.vision.adapter.bo.FeedDivider;

import me.drakeet.multitype.ItemViewBinder;

/**
 *
 * 分割线
 */

public class FeedDividerViewBinder extends ItemViewBinder<FeedDivider, FeedDividerViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_visionfeed_divider, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The layout alone makes up the row, so the FeedDivider item is ignored.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedDivider feedItem) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
