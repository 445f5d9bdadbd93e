/*
 * Shows a book's chapter list, either in stored order or reversed, with a payment icon on chapters
 * not yet charged and a title colour that marks the selected, cached and other chapters. Every
 * bind and click maps the displayed position to an index in data through sortOrder, and
 * selectedChapterPos is also such a data index. changeSortOrder, setChapter and refreshData each
 * change state and redraw all rows; taps report the data index to the IChapterListItemClick
 * listener.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.engine.page.TxtChapter;
import cn.ralvonex.light.reader.utils.BookManager;
import cn.ralvonex.user.LoginUserManager;

import java.io.File;
import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 上下文
    private Context context;
    private List<TxtChapter> data;
    private IChapterListItemClick bookListItemClick;
    /**
     * Read once in the constructor; its login id forms part of the cache path checked for each
     * chapter.
     */
    private User user;
    /**
     * true shows chapters in stored order, false reversed.
     */
    private boolean sortOrder=true;
    /**
     * Index in data, not in display order, so it stays on the same chapter when the order flips.
     */
    private int selectedChapterPos=0;

    public ContentListAdapter(Context context, List<TxtChapter> data) {
        this.context = context;
        this.data = data;
        user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
    }

    //更改排序方式  正序 或者 逆序
    public void changeSortOrder(){
        sortOrder=!sortOrder;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder itemHolder = (NormalItemViewHolder) holder;
        int chapter_pos;
        if (sortOrder){
            chapter_pos=position;
        }else {
            // Reversed mapping: with 10 chapters, position 0 shows chapter 9 and position 9 shows
            // chapter 0.
            chapter_pos=data.size()-position-1;
        }
        itemHolder.tvChapterName.setText(data.get(chapter_pos).getTitle());

        // Selection wins over cache state; every branch sets a colour so recycled rows don't keep
        // an old one.
        if (selectedChapterPos==chapter_pos){
            itemHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.main_blue));
        }else if (BookManager.isChapterCached(user.getLoginId() + File.separator + data.get(chapter_pos).getBookId(), data.get(chapter_pos).getChapterId() + "")) {
            itemHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        }else{
            itemHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.color_aaaaaa));
        }
        if (!data.get(chapter_pos).isCharged()){
            itemHolder.ivPaymentState.setVisibility(View.VISIBLE);
        }else {
            itemHolder.ivPaymentState.setVisibility(View.GONE);
        }


        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookListItemClick!=null) {
                    if (sortOrder) {
                        bookListItemClick.onChapterListItemClick(position);
                    } else {
                        // Same reversal as the bind, so the listener always receives the data
                        // index.
                        bookListItemClick.onChapterListItemClick(data.size() - position - 1);
                    }
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contentlist, parent, false));
    }


    public void refreshData(List<TxtChapter> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Takes a data index; all rows are redrawn since both the old and new selection change colour.
     */
    public void setChapter(int selectedChapterPos) {
        this.selectedChapterPos = selectedChapterPos;
        notifyDataSetChanged();
    }

    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvChapterName;
        ImageView ivPaymentState;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvChapterName = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            ivPaymentState = (ImageView) itemView.findViewById(R.id.iv_payment_state);
        }
    }


    public interface IChapterListItemClick {
        void onChapterListItemClick(int index);
    }

    public void setChapterListItemClick(IChapterListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }


}
