/*
 * Lists the books of one BookStoreMainBean module as rows, each inflated from item_booklist2 with
 * cover, title, author, description and a trailing indicator. The module's showtip value picks the
 * indicator for every row: none, a serializing-or-finished icon, or a formatted click count. The
 * adapter keeps the module and its list together, set by the constructor and replaced as a pair by
 * refreshData. Binding also pads the last row with a spacer, loads the cover through Glide, and
 * hands taps to the listener given to setBookListItemClick.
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
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.utils.StringUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.List;

public class BookListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 上下文
    private Context context;
    private List<BookStoreMainBean.DataBean.ModuleData.ListBean> data;
    /**
     * Source of showtip; data is always this module's list, taken from it in the constructor and
     * refreshData.
     */
    private BookStoreMainBean.DataBean.ModuleData moduleData;
    private IBookListItemClick bookListItemClick;


    public BookListAdapter2(Context context, BookStoreMainBean.DataBean.ModuleData moduleData) {
        this.context = context;
        this.moduleData = moduleData;
        // getItemCount reads the result directly, so it has to be a non-null list.
        this.data = moduleData.getList();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder itemHolder = (NormalItemViewHolder) holder;
        // Spacer appears only under the final row; the else branch resets recycled rows.
        if (position == data.size() - 1) {
            itemHolder.spacer.setVisibility(View.VISIBLE);
        } else {
            itemHolder.spacer.setVisibility(View.GONE);
        }
        itemHolder.tvBookName.setText(data.get(position).getBooktitle());
        itemHolder.tvBookIntroduce.setText(StringUtils.formatDescription(data.get(position).getContent()));
        itemHolder.tvAuthor.setText(data.get(position).getAuthor());
        // One value applies to all rows. Each case sets both indicator views, so a recycled row
        // never shows both; a value outside 0 to 2 matches no case and leaves them as the recycled
        // view had them.
        switch (moduleData.getShowtip()) {
            case 0:
                itemHolder.ivBookState.setVisibility(View.GONE);
                itemHolder.tvBookClicked.setVisibility(View.GONE);
                break;
            case 1:
                itemHolder.ivBookState.setVisibility(View.VISIBLE);
                itemHolder.tvBookClicked.setVisibility(View.GONE);
                if (data.get(position).isSerializing()) {
                    itemHolder.ivBookState.setImageResource(R.drawable.ic_state_serializing);
                } else {
                    itemHolder.ivBookState.setImageResource(R.drawable.ic_state_over);
                }
                break;
            case 2:
                itemHolder.ivBookState.setVisibility(View.GONE);
                itemHolder.tvBookClicked.setVisibility(View.VISIBLE);
                // getClick() is formatted by bigNumberFormat from cn.ralvonex.util, not by the
                // reader StringUtils imported above.
                itemHolder.tvBookClicked.setText(cn.ralvonex.util.StringUtils.bigNumberFormat(data.get(position).getClick()));
                break;
        }


        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so a listener has to be set before rows are
                // tappable; position is the one captured at bind.
                bookListItemClick.onBookListItemClick(data.get(position));
            }
        });

        DrawableRequestBuilder request = Glide.with(context).load(GlideUtils.getReferValidUrl(data.get(position).getPicname()));
        request.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 6));
        request.crossFade(100);
        request.into(itemHolder.ivBookImg);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_booklist2, parent, false));
    }


    public void refreshData(BookStoreMainBean.DataBean.ModuleData moduleData) {
        this.moduleData = moduleData;
        // Both fields change before notifyDataSetChanged so the redraw reads the new showtip
        // together with the new list.
        this.data = moduleData.getList();
        notifyDataSetChanged();
    }


    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView ivBookImg;
        TextView tvBookName, tvAuthor;
        TextView tvBookIntroduce;
        ImageView ivBookState;
        TextView tvBookClicked;
        Space spacer;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivBookImg = (ImageView) itemView.findViewById(R.id.iv_book_img);
            tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvBookIntroduce = (TextView) itemView.findViewById(R.id.tv_book_introduce);
            ivBookState = (ImageView) itemView.findViewById(R.id.iv_book_state);
            // Only shown when showtip is 2.
            tvBookClicked = (TextView) itemView.findViewById(R.id.tv_book_clicked);
            spacer = (Space) itemView.findViewById(R.id.spacer);

        }
    }


    public interface IBookListItemClick {

        void onBookListItemClick(BookStoreMainBean.DataBean.ModuleData.ListBean data);

    }

    public void setBookListItemClick(IBookListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }


}
