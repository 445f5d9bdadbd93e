/*
 * Shows a fixed divider row between feed sections; binding reads nothing from the item, so the
 * inflated layout alone decides how the row looks.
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

public class VisionDividerViewBinder extends ItemViewBinder<FeedDivider, VisionDividerViewBinder.ViewHolder> {


    /**
     * Left empty because every divider row looks the same and there is nothing to reset on a
     * recycled holder.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedDivider item) {

    }


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.item_ralvonex_account_vision_divider, viewGroup, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    /**
     * Keeps no view references, since binding never touches the row's views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
