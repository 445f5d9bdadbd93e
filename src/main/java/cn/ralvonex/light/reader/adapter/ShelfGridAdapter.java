/*
 * Shows the bookshelf as a grid. Each ShelfBookInfo in data becomes a book cell, and any other
 * object becomes an add-book cell. Long-pressing a book enters a multi-select mode that shows
 * checkboxes, hides add cells and lets up to 20 books be toggled. Selections live in selectStatus
 * keyed by adapter position, and getSelectedBookIds turns them into a comma-joined id string.
 * Moves between no selection and some selection are reported once per change through
 * ISelectedBooksStatusChange, tracked by isSelectedNon, and reaching the limit is reported through
 * onSelectedFull. That listener is called without a null check, so setSelectedBooksStatusChange
 * has to run before select mode is entered.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShelfGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IShelfGridItemClick shelfGridItemClick;
    private List<Object> data;
    private Context context;
    /**
     * Used as a set of selected positions: the stored value is always true and only key presence
     * matters. Keys are positions in data and would point at other items if the list changed,
     * which is why refreshData clears them.
     */
    private Map<Integer, Boolean> selectStatus = new HashMap<>(); //列表中选中的item
    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_ADD_ITEM = 1;
    private boolean isSelectMode = false; // 当前是否处于选择模式
    /**
     * Last emptiness state reported to onSelectNonItem, so that the callback fires only when the
     * state flips.
     */
    private boolean isSelectedNon = true;// 当前是否没有选中的item
    /**
     * Once this many books are selected, further taps are refused and reported through
     * onSelectedFull instead of being added.
     */
    private static final int MAX_SELECT_COUNT = 20; //最多可选中书的数量
    public static final String STR_COMMA = ",";

    private ISelectedBooksStatusChange selectedBooksStatusChange; //选中状态发生变化,包括当前选中的书籍是否为空、选中的数量是否达到最大数量

    public ShelfGridAdapter(Context context, List<Object> data) {
        this.context = context;
        this.data = data;
    }

    private void clearSelectStatus() {
        selectStatus.clear();
    }

    /**
     * 关闭多选模式
     */
    public void closeSelectMode() {
        // Clears selections and rebinds the rows. When a book row is next bound, the bind-time
        // sync reports the empty state if a non-empty one had been reported before.
        isSelectMode = false;
        clearSelectStatus();
        notifyDataSetChanged();
    }

    /**
     * Example: two selected positions holding book ids 12 and 40 give "12,40," or "40,12,", since
     * HashMap key order is not fixed. Every id is followed by a comma, including the last. No
     * selection gives an empty string, and keys pointing at non-book items are skipped.
     */
    public String getSelectedBookIds() {
        StringBuilder selectedIds = new StringBuilder();
        Set<Integer> selectedKeys = selectStatus.keySet();
        for (int key : selectedKeys) {
            Object value = data.get(key);
            if (value instanceof BookShelfListBean.DataBean.ShelfBookInfo) {
                selectedIds.append(((BookShelfListBean.DataBean.ShelfBookInfo) value).getBookid());
                selectedIds.append(STR_COMMA);
            }
        }
        return selectedIds.toString();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof BookShelfListBean.DataBean.ShelfBookInfo) {
            return TYPE_NORMAL_ITEM;
        } else {
            return TYPE_ADD_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalItemViewHolder) {
            final NormalItemViewHolder myViewHolder = (NormalItemViewHolder) holder;
            final BookShelfListBean.DataBean.ShelfBookInfo shelfBookInfo =   (BookShelfListBean.DataBean.ShelfBookInfo) data.get(position);
            // 设置checkbox是否显示
            if (isSelectMode) {
                myViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.checkBox.setVisibility(View.GONE);
            }
            myViewHolder.tvInfo.setText(shelfBookInfo.getTitle());
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap toggles this position, and adding is refused when 20
                    // are already selected. Outside select mode the tap opens the book through the
                    // grid click callback, if one is set.
                    if (isSelectMode) {
                        if (selectStatus.containsKey(position)) {
                            selectStatus.remove(position);
                            myViewHolder.checkBox.setChecked(false);
                        } else {
                            if (selectStatus.size() >= MAX_SELECT_COUNT) {  //选中的书籍达到最大数目
                                selectedBooksStatusChange.onSelectedFull();
                            } else {  // 选中的书不足最大数量
                                selectStatus.put(position, true);
                                myViewHolder.checkBox.setChecked(true);
                            }
                        }
                        // Reports only transitions: the first selection sends false and removing
                        // the last one sends true. Further taps that stay in the same state send
                        // nothing.
                        if ((selectStatus.size() > 0) && isSelectedNon) {
                            isSelectedNon = false;
                            selectedBooksStatusChange.onSelectNonItem(false);
                        } else if ((selectStatus.size() == 0) && !isSelectedNon) {
                            isSelectedNon = true;
                            selectedBooksStatusChange.onSelectNonItem(true);
                        }
                    } else {
                        if (shelfGridItemClick != null) {
                            shelfGridItemClick.onNormalItemClick(shelfBookInfo);
                        }
                    }
                }
            });

            // 同步选中状态
            if ((selectStatus.size() > 0) && isSelectedNon) {
                isSelectedNon = false;
                selectedBooksStatusChange.onSelectNonItem(false);
            } else if ((selectStatus.size() == 0) && !isSelectedNon) {
                isSelectedNon = true;
                selectedBooksStatusChange.onSelectNonItem(true);
            }
            // Set on every bind because a recycled view keeps the checkbox state of the row it
            // last showed.
            myViewHolder.checkBox.setChecked(selectStatus.containsKey(position));
            // 长按事件
            myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first long press enters select mode, selects the pressed book and
                    // rebinds all rows so checkboxes show and add cells hide. It returns true
                    // there, consuming the press. Once in select mode it returns false and leaves
                    // the press unconsumed.
                    if (!isSelectMode) {
                        isSelectMode = true;
                        if (shelfGridItemClick != null) {
                            shelfGridItemClick.onStartSelectMode();
                        }
                        selectStatus.put(position, true);
                        notifyDataSetChanged();
                        return true;
                    }
                    return false;
                }
            });

            DrawableRequestBuilder requestBuilder = Glide.with(context).load(GlideUtils.getReferValidUrl(shelfBookInfo.getPicname()));
            requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 6));
            requestBuilder.crossFade(100);
            requestBuilder.into(myViewHolder.ivBookImg);
        } else {
            InsertItemViewHolder myViewHolder = (InsertItemViewHolder) holder;
            // Hidden in select mode; the tap check below also ignores taps while selecting.
            if (isSelectMode) {
                myViewHolder.itemView.setVisibility(View.GONE);
            } else {
                myViewHolder.itemView.setVisibility(View.VISIBLE);
            }
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shelfGridItemClick != null && !isSelectMode) {
                        shelfGridItemClick.onInsertItemClick();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL_ITEM) {
            return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookshelf, parent, false));
        } else {
            return new InsertItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookshelf_insert, parent, false));
        }
    }

    /**
     * Clears selections because their position keys would point at different items in the new
     * list. Select mode itself stays as it was.
     */
    public void refreshData(List<Object> data) {
        this.data = data;
        clearSelectStatus();
        notifyDataSetChanged();
    }

    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvInfo;
        ImageView ivBookImg;
        CheckBox checkBox;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvInfo = (TextView) itemView.findViewById(R.id.tv_book_name);
            ivBookImg = (ImageView) itemView.findViewById(R.id.iv_book_img);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    class InsertItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView ivAddBookImg;

        public InsertItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivAddBookImg = (ImageView) itemView.findViewById(R.id.iv_add_book_img);
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * grid点击事件
     */
    public interface IShelfGridItemClick {
        void onNormalItemClick(BookShelfListBean.DataBean.ShelfBookInfo shelfBookInfo);

        void onInsertItemClick();

        void onStartSelectMode();
    }

    public void setShelfGridItemClick(IShelfGridItemClick shelfGridItemClick) {
        this.shelfGridItemClick = shelfGridItemClick;
    }

    /**
     * 选中的状态改变
     */
    public interface ISelectedBooksStatusChange {
        void onSelectedFull();

        void onSelectNonItem(boolean flag);
    }

    public void setSelectedBooksStatusChange(ISelectedBooksStatusChange selectedBooksStatusChange) {
        this.selectedBooksStatusChange = selectedBooksStatusChange;
    }
}
