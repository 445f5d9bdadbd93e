/*
 * Shows a book's chapter list in a RecyclerView. Each title is colored by whether it is the
 * current chapter or already cached, and chapters that are neither free nor ordered get a payment
 * icon. changeSortOrder flips the display order, and onBindViewHolder maps each screen position
 * back to an index in data. Both the highlight in selectedChapterPos and the index passed to
 * IChapterListItemClick use that data index, not the screen position. The caller swaps the list
 * with refreshData, moves the highlight with setChapter and registers the tap callback with
 * setChapterListItemClick.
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
import cn.ralvonex.light.reader.model.bean.ContentsUnit;
import cn.ralvonex.light.reader.utils.BookManager;
import cn.ralvonex.user.LoginUserManager;

import java.io.File;
import java.util.List;

public class ContentListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IChapterListItemClick bookListItemClick;
    private List<ContentsUnit> data;
    private Context context;
    private String bookId;
    /**
     * True shows chapters in data order; false shows them reversed.
     */
    private boolean sortOrder = true;
    /**
     * Index into data, not a screen position, of the highlighted chapter; it starts at the first
     * chapter.
     */
    private int selectedChapterPos = 0;
    /**
     * Logged-in user, read once at construction; its login id forms the cache folder key used
     * while binding.
     */
    private User user;

    public void changeSortOrder() {
        sortOrder = !sortOrder;
        notifyDataSetChanged();
    }

    public ContentListAdapter2(Context context, List<ContentsUnit> data, String bookId) {
        this.context = context;
        this.data = data;
        this.bookId = bookId;
        user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder myViewHolder = (NormalItemViewHolder) holder;
        final int realPosition;
        if (sortOrder) {
            realPosition = position;
        } else {
            // Reversed order maps screen position p to data index size - p - 1. With 10 chapters,
            // position 0 shows index 9 and position 9 shows index 0.
            realPosition = data.size() - position - 1;
        }
        myViewHolder.tvChapterName.setText(data.get(realPosition).getTitle());
        if (selectedChapterPos == realPosition) {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.main_blue));
        } else if (BookManager.isChapterCached(bookId, data.get(realPosition).getChapterId() + "")) {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        } else {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.color_aaaaaa));
        }

        // Color rules: the selected chapter is blue, a cached chapter is black and anything else
        // is grey. This pass looks the chapter up under the login id, a path separator and the
        // book id, and because it runs last its color is the one shown.
        if (selectedChapterPos == realPosition) {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.main_blue));
        } else if (BookManager.isChapterCached(user.getLoginId() + File.separator + bookId, data.get(realPosition).getChapterId() + "")) {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        } else {
            myViewHolder.tvChapterName.setTextColor(ContextCompat.getColor(context, R.color.color_aaaaaa));
        }

        // The payment icon shows only for chapters that are neither free nor already ordered.
        if (data.get(realPosition).isFree() || data.get(realPosition).isOrdered()) {
            myViewHolder.ivPaymentState.setVisibility(View.GONE);
        } else {
            myViewHolder.ivPaymentState.setVisibility(View.VISIBLE);
        }

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the data index rather than the screen position, applying the same
                // reversal as binding with the sortOrder current at tap time. With no callback
                // registered the tap does nothing.
                if (bookListItemClick != null) {
                    if (sortOrder) {
                        bookListItemClick.onChapterListItemClick(position);
                    } else {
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

    public void refreshData(List<ContentsUnit> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Takes a data index, not a screen position, and rebinds every row so the old highlight is
     * cleared.
     */
    public void setChapter(int chapterPos) {
        this.selectedChapterPos = chapterPos;
        notifyDataSetChanged();
    }

    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvChapterName;
        ImageView ivPaymentState;
        View itemView;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvChapterName = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            ivPaymentState = (ImageView) itemView.findViewById(R.id.iv_payment_state);
        }
    }

    /**
     * 章节列表item点击事件
     */
    public interface IChapterListItemClick {
        void onChapterListItemClick(int pos);
    }

    public void setChapterListItemClick(IChapterListItemClick bookListItemClick) {
        this.bookListItemClick = bookListItemClick;
    }
}
