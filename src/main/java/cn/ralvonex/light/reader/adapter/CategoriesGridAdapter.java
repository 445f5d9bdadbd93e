/*
 * Shows a grid of Category names, one item_category_grid cell each, and passes the tapped Category
 * to the ICategaryItemClick set by setCategaryItemClick. refreshData replaces the list and redraws
 * all cells.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.Category;

import java.util.List;

public class CategoriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 上下文
    private Context context;
    private List<Category> data;

    /**
     * Set through setCategaryItemClick; onClick calls it unchecked, so it must be set before a
     * cell can be tapped.
     */
    private ICategaryItemClick shelfGridAdapterClick;


    public CategoriesGridAdapter(Context context, List<Category> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // data must be non-null; an empty list gives an empty grid.
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder itemHolder = (NormalItemViewHolder) holder;


        // Only the name is bound; nothing else in the cell changes per position.
        itemHolder.tvInfo.setText(data.get(position).getCat_name());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when bound; the Category is read from the list that data
                // holds at tap time.
                shelfGridAdapterClick.onTypeItemClick(data.get(position));

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_grid, parent, false));
    }


    /**
     * Keeps the given reference, so later edits by the caller show up only after another notify.
     */
    public void refreshData(List<Category> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvInfo;
        Space space;


        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvInfo = (TextView) itemView.findViewById(R.id.tv_type_name);
            space = (Space) itemView.findViewById(R.id.space);

        }
    }


    public interface ICategaryItemClick {

        void onTypeItemClick(Category data);

    }

    public void setCategaryItemClick(ICategaryItemClick shelfGridAdapterClick) {
        this.shelfGridAdapterClick = shelfGridAdapterClick;
    }


}
