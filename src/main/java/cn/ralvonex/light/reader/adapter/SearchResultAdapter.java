/*
 * Renders book search results in a RecyclerView. Each row shows the title, a VIP tag, a
 * serializing or finished badge, an author and category line, a formatted description, click and
 * mark counts, and a cover loaded through Glide. Every row reads one ListBean from data by
 * position, and refreshData replaces the list and rebinds every row. A tap hands the book id to
 * the ISearchResultListItemClick registered through setSearchResultListItemClick. The click
 * handler calls it with no null check, so it must be set before any row can be tapped.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.utils.StringUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ISearchResultListItemClick bookListItemClick;
    private List<SearchResultBean.DataBean.ListBean> data;
    private Context context;

    public SearchResultAdapter(Context context, List<SearchResultBean.DataBean.ListBean> data) {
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
        // Only the last row shows the spacer, which leaves extra room after the final result.
        if (position == data.size() - 1) {
            myViewHolder.spacer.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.spacer.setVisibility(View.GONE);
        }
        myViewHolder.tvBookName.setText(data.get(position).getBooktitle());
        // The tag icon appears only for VIP books. The else branch is needed because recycled rows
        // keep whatever visibility they had before.
        if (data.get(position).isIsvip()) {
            myViewHolder.ivContractAnthorTag.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivContractAnthorTag.setVisibility(View.GONE);
        }
        // The badge uses the serializing icon when the flag is true and the finished icon
        // otherwise.
        if (data.get(position).isSerializing()) {
            myViewHolder.ivBookState.setImageResource(R.drawable.ic_state_serializing);
        } else {
            myViewHolder.ivBookState.setImageResource(R.drawable.ic_state_over);
        }
        // Both strings are format resources. Author and category fill the book info line, and the
        // click and mark counts go through bigNumberFormat before filling the reader line.
        myViewHolder.tvBookInfo.setText(context.getString(R.string.search_result_book_info, data.get(position).getAuthor(), data.get(position).getCategory()));
        myViewHolder.tvBookIntroduce.setText(StringUtils.formatDescription(data.get(position).getContent()));
        myViewHolder.tvReaderInfo.setText(context.getString(R.string.search_result_reader_info, cn.ralvonex.util.StringUtils.bigNumberFormat(data.get(position).getClick()), cn.ralvonex.util.StringUtils.bigNumberFormat(data.get(position).getMark_count())));

        // The cover URL first goes through getReferValidUrl. Glide then center-crops it to the
        // view, rounds the corners with radius 6 and fades it in over 100 ms.
        DrawableRequestBuilder requestBuilder = Glide.with(context).load(GlideUtils.getReferValidUrl(data.get(position).getPicname()));
        requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 6));
        requestBuilder.crossFade(100);
        requestBuilder.into(myViewHolder.ivBookImg);
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's numeric book id, looked up in data at tap time.
                bookListItemClick.onBookItemClick(data.get(position).getBookid());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_search_result, parent, false));
    }

    public void refreshData(List<SearchResultBean.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Holds each row's views, found once when the row is inflated and reused whenever the row is
     * recycled.
     */
    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBookImg;
        ImageView ivContractAnthorTag;
        TextView tvBookName;
        TextView tvBookInfo;
        TextView tvBookIntroduce;
        TextView tvReaderInfo;
        ImageView ivBookState;
        Space spacer;
        View itemView;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivBookImg = (ImageView) itemView.findViewById(R.id.iv_book_img);
            ivContractAnthorTag = (ImageView) itemView.findViewById(R.id.iv_contract_anthor_tag);
            tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvBookInfo = (TextView) itemView.findViewById(R.id.tv_book_info);
            tvBookIntroduce = (TextView) itemView.findViewById(R.id.tv_book_introduce);
            tvReaderInfo = (TextView) itemView.findViewById(R.id.tv_reader_info);
            ivBookState = (ImageView) itemView.findViewById(R.id.iv_book_state);
            spacer = (Space) itemView.findViewById(R.id.spacer);
        }
    }

    /**
     * 搜索结果item点击事件
     */
    public interface ISearchResultListItemClick {
        void onBookItemClick(int bookId);
    }

    public void setSearchResultListItemClick(ISearchResultListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }
}
