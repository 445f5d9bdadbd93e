/*
 * Lists past search keywords in a RecyclerView and passes the tapped keyword to an
 * ISearchHistoryListItemClick callback. Each row binds one string from data, and refreshData swaps
 * in a new list and rebinds all rows.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.light.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ISearchHistoryListItemClick bookListItemClick;
    /**
     * One keyword per row, shown in list order.
     */
    private List<String> data;
    private Context context;

    public SearchHistoryAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder myViewHolder = (NormalItemViewHolder) holder;
        myViewHolder.tvKeyword.setText(data.get(position));
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookListItemClick != null) {
                    bookListItemClick.onSearchHistoryItemClick(data.get(position));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds each row to its parent itself.
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_search_history, parent, false));
    }

    public void refreshData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Keeps the keyword TextView so that binding a recycled row needs no new findViewById lookup.
     */
    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvKeyword;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvKeyword = (TextView) itemView.findViewById(R.id.tv_keyword);
        }
    }

    /**
     * 历史搜索item点击事件
     */
    public interface ISearchHistoryListItemClick {
        void onSearchHistoryItemClick(String keyword);

        void onRemoveItemClick(String keyword);
    }

    public void setBookListItemClick(ISearchHistoryListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }
}
