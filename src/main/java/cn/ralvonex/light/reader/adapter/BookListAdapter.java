/*
 * Lists BookSummary entries as rows with cover, title, author, formatted description and a
 * serializing-or-finished icon, each row inflated from item_booklist. onBindViewHolder fills every
 * view for the position, shows the spacer only under the last row, loads the cover through Glide
 * and installs a click that passes the item to the IBookListItemClick from setBookListItemClick.
 * refreshData swaps the list and redraws all rows.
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
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.utils.StringUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 上下文
    private Context context;
    private List<BookSummary> data;
    /**
     * Gets the tapped item; onClick calls it without a null check, so set it before rows can be
     * tapped.
     */
    private IBookListItemClick bookListItemClick;


    public BookListAdapter(Context context, List<BookSummary> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder itemHolder = (NormalItemViewHolder) holder;

        // Only the last row shows the spacer: with 5 items, position 4 gets VISIBLE. Every other
        // row sets GONE explicitly, because a recycled holder may still have it visible.
        if (position == data.size()-1){
            itemHolder.spacer.setVisibility(View.VISIBLE);
        }else {
            itemHolder.spacer.setVisibility(View.GONE);
        }
        itemHolder.tvBookName.setText(data.get(position).getBooktitle());
        itemHolder.tvBookIntroduce.setText(StringUtils.formatDescription(data.get(position).getContent()));
        itemHolder.tvAuthor.setText(data.get(position).getAuthor());
        // Each branch sets an image so a recycled row never keeps the icon from a previous book.
        if (data.get(position).isSerializing()) {
            itemHolder.ivBookState.setImageResource(R.drawable.ic_state_serializing);
        } else {
            itemHolder.ivBookState.setImageResource(R.drawable.ic_state_over);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookListItemClick.onBookListItemClick(data.get(position));
            }
        });

        DrawableRequestBuilder request = Glide.with(context).load(GlideUtils.getReferValidUrl(data.get(position).getPicname()));
        // CenterCrop runs before GlideRoundTransform, so corners are rounded on the cropped
        // bitmap; the fade lasts 100 milliseconds.
        request.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 6));
        request.crossFade(100);
        request.into(itemHolder.ivBookImg);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type is used, so viewType is ignored and every row comes from
        // item_booklist.
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_booklist, parent, false));
    }


    /**
     * Keeps the caller's list reference rather than a copy and redraws every row.
     */
    public void refreshData(List<BookSummary> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView ivBookImg;
        TextView tvBookName,tvAuthor;
        TextView tvBookIntroduce;
        ImageView ivBookState;
        /**
         * Looked up in item_booklist; bind toggles it to pad below the final row.
         */
        Space spacer;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivBookImg = (ImageView) itemView.findViewById(R.id.iv_book_img);
            tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvBookIntroduce = (TextView) itemView.findViewById(R.id.tv_book_introduce);
            ivBookState = (ImageView) itemView.findViewById(R.id.iv_book_state);
            spacer = (Space) itemView.findViewById(R.id.spacer);

        }
    }


    public interface IBookListItemClick {

        void onBookListItemClick(BookSummary data);

    }

    public void setBookListItemClick(IBookListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }


}
