/*
 * Feeds a RecyclerView from a mixed list of Entity objects, where the runtime class of each entry
 * picks its row type. getItemViewType maps classes to type ids, onCreateViewHolder builds a
 * matching view, and onBindViewHolder fills it and stores the row position in the view's tag. The
 * adapter keeps the caller's list reference, and the insert and remove helpers edit that same list
 * in place, most of them followed by notifyDataSetChanged. Clicks on rows that got this adapter as
 * their listener come back through onClick, which passes the tagged position to the registered
 * OnRecyclerViewItemClickListener.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerInfoBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.HotQAItemBo;
import cn.ralvonex.light.bo.IsLogintemBo;
import cn.ralvonex.light.bo.LoadMoreItemBo;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.TopPicItemBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.HotQAListItemView;
import cn.ralvonex.light.view.PreferLoginView;
import cn.ralvonex.light.view.PreferRefreshView;
import cn.ralvonex.light.view.QASelectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QATabRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = QATabRecyclerAdapter.class.getSimpleName();
    /**
     * Row type ids returned by getItemViewType. ONE (1) also serves as the type for any entity
     * class not listed and is drawn as a HotQAListItemView. ZERO and ONE also serve as list index
     * offsets below.
     */
    private static final int TYPE_HEADER_PREVIEW = 0;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TYPE_LOGIN = 2;
    private static final int TYPE_ANSWER = 3;
    private static final int TYPE_MORE = 4;
    private static final int TYPE_ICON = 5;
    private static final int TYPE_REFRESH = 6;

    private final Context mContext;
    private ConfigurationEx mConfiguration;
    /**
     * The caller's list, held by reference, so every insert or removal made here is also seen by
     * the caller.
     */
    private List<Entity> list;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    /**
     * Receives clicks forwarded by onClick; while it is null, clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
    private boolean hasHeader;
    /**
     * View shown for the TopPicItemBo header row; unless it is set before that row is first
     * created, an empty placeholder View is used instead.
     */
    private View mPreviewHeader;


    /**
     * 构造器，传入Context，数据源list等
     *
     * @param context
     * @param list
     * @param configuration
     */
    public QATabRecyclerAdapter(Context context, List<Entity> list, ConfigurationEx configuration) {
        this.mContext = context;
        this.list = list;
        this.mConfiguration = configuration;
        // The same placeholder color stands in while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageForEmptyUri(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(context);
    }

    private boolean isHeader(int position) {
        return getItemViewType(position) == TYPE_HEADER_PREVIEW;
    }


    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and the first matching class wins. Example: an entity of some
        // other Entity subclass at position 5 falls through to return 1 and gets a
        // HotQAListItemView.
        Entity item = list.get(position);
        if (item instanceof TopPicItemBo) {
            return TYPE_HEADER_PREVIEW;
        }
        if (item instanceof IsLogintemBo) {
            return TYPE_LOGIN;
        }
        if (item instanceof AnswerInfoBo) {
            return TYPE_ANSWER;
        }
        if (item instanceof LoadMoreItemBo) {
            return TYPE_MORE;
        }
        if (item instanceof HotQAItemBo) {
            return TYPE_ICON;
        }
        if (item instanceof RefreshItemBo) {
            return TYPE_REFRESH;
        }
        return ONE;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the current position, so an entry's id changes when rows are inserted or
        // removed ahead of it.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Appends one LoadMoreItemBo at the tail unless the tail already is one, so repeated calls add
     * at most one; a null or empty list is left untouched.
     */
    public void insertLoadMore() {
        if (list != null && list.size() > ZERO) {
            if (!(list.get(list.size() - ONE) instanceof LoadMoreItemBo)) {
                //没有"-更多-"就添加
                list.add(list.size(), new LoadMoreItemBo());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes only a LoadMoreItemBo at the tail; one anywhere else in the list stays.
     */
    public void removeLoadMore() {
        if (list != null && list.size() > ZERO) {
            //有"-更多-"就移除
            if (list.get(list.size() - ONE) instanceof LoadMoreItemBo) {
                list.remove(list.size() - ONE);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Every insert goes to index 0, so the head ends up as TopPicItemBo, AnswerInfoBo,
     * HotQAItemBo, the reverse of the order written. Each check looks only at index 0. An empty
     * list, or one that already starts with TopPicItemBo, is left as it is.
     */
    public void insertPreviewAnswerIcon() {
        // Example: [X, Y] becomes [TopPicItemBo, AnswerInfoBo, HotQAItemBo, X, Y]. A list already
        // headed by HotQAItemBo gets only AnswerInfoBo and TopPicItemBo placed in front of it.
        if (list.size() > ZERO && !(list.get(ZERO) instanceof TopPicItemBo)) {
            if (!(list.get(ZERO) instanceof HotQAItemBo)) {
                list.add(ZERO, new HotQAItemBo());
            }
            if (!(list.get(ZERO) instanceof AnswerInfoBo)) {
                list.add(ZERO, new AnswerInfoBo());
            }
            if (!(list.get(ZERO) instanceof TopPicItemBo)) {
                list.add(ZERO, new TopPicItemBo());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts a RefreshItemBo directly after position, so position + 1 must lie between 0 and size
     * or List.add throws IndexOutOfBoundsException. This method does not call notifyDataSetChanged
     * itself.
     */
    public void insertRefreshButton(int position) {
        if (list != null && !list.isEmpty()) {
            list.add(position + 1, new RefreshItemBo());
        }
    }

    /**
     * Removes the first entry equal to item; like insertRefreshButton, it makes no notify call.
     */
    public void removeRefreshButton(RefreshItemBo item) {
        if (list.contains(item)) {
            list.remove(item);
        }
    }

    /**
     * Drops the three-entry block that insertPreviewAnswerIcon places at the head, starting at
     * index 1 when a login row holds index 0. Example: [IsLogintemBo, TopPicItemBo, AnswerInfoBo,
     * HotQAItemBo, X] becomes [IsLogintemBo, X]. Entries are removed by index without checking
     * their classes.
     */
    public void removePreviewAndAnswer() {
        if (list != null && list.size() > 2) {
            if (list.get(ZERO) instanceof IsLogintemBo) {
                list.remove(1);
                list.remove(1);
                list.remove(1);
            } else {
                list.remove(0);
                list.remove(0);
                list.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    //显示我来回答登录按钮
    public void insertTopIsLoginButton() {
        // One instance serves as both the head row and the tail row, so the list can hold the same
        // object twice. Example: [A, B] becomes [IsLogintemBo, A, B, IsLogintemBo], with a notify
        // after each insert. A list holding only a login row is left as it is.
        IsLogintemBo isLogintemBo = new IsLogintemBo();
        if (!list.isEmpty() && list.size() > 0) {
            if (!(list.get(0) instanceof IsLogintemBo)) {
                list.add(0, isLogintemBo);
                notifyDataSetChanged();
            }

            if (!(list.get(list.size() - 1) instanceof IsLogintemBo)) {
                list.add(list.size(), isLogintemBo);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks only the tail, so the login row that insertTopIsLoginButton puts at the head stays.
     */
    public void removeIsLoginButton() {
        if (!list.isEmpty()) {
            //有"我来回答的登录按钮"就移除
            if (list.get(list.size() - ONE) instanceof IsLogintemBo) {
                list.remove(list.size() - ONE);
                notifyDataSetChanged();
            }
        }
    }

    public void setPreviewHeader(View view) {
        mPreviewHeader = view;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    // 自定义结构体，表示一个View
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
            if (view == mPreviewHeader) {

            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // 跳过第一个item（header标志位占位）
        if (holder == null) {
            return;
        }
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        MyViewHolder myHolder = (MyViewHolder) holder;
        // The tag carries the bound position for onClick. It is set before the header return, so
        // the header row is tagged too.
        myHolder.itemView.setTag(position);
        if (getItemViewType(position) == TYPE_HEADER_PREVIEW) {
            return;
        }
        // Types ONE, TYPE_ANSWER, TYPE_LOGIN and TYPE_REFRESH cast the row view to BaseConverView
        // and let it bind itself from the entity and its position.
        if (getItemViewType(position) == ONE) {
            Entity entity = list.get(position);
            BaseConverView hotQAListItemView = (BaseConverView) myHolder.itemView;
            hotQAListItemView.bindView(entity, position);
        }
        if (getItemViewType(position) == TYPE_ANSWER) {
            Entity entity = list.get(position);
            BaseConverView hotQAListItemView = (BaseConverView) myHolder.itemView;
            hotQAListItemView.bindView(entity, position);
        }
        if (getItemViewType(position) == TYPE_LOGIN) {
            Entity entity = list.get(position);
            BaseConverView hotQAListItemView = (BaseConverView) myHolder.itemView;
            hotQAListItemView.bindView(entity, position);
        }
        // Icon and more rows are plain inflated layouts with no entity to bind, so only their
        // colors are set. The title takes the main style color, and the ll_to_question container
        // takes a background that StyleUtils.getColor picks from the two given colors.
        if (getItemViewType(position) == TYPE_ICON) {
            TextView title = (TextView) holder.itemView.findViewById(R.id.hot_qa_icon);
            title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            holder.itemView.findViewById(R.id.ll_to_question).setBackgroundColor(StyleUtils.getColor(mContext, R.color.color_222222, R.color.white));
        }
        if (getItemViewType(position) == TYPE_MORE) {
            TextView title = (TextView) holder.itemView.findViewById(R.id.textViewEntryTitle);
            title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            holder.itemView.findViewById(R.id.ll_to_question).setBackgroundColor(StyleUtils.getColor(mContext, R.color.color_222222, R.color.white));
        }
        if (getItemViewType(position) == TYPE_REFRESH) {
            Entity entity = list.get(position);
            BaseConverView hotQAListItemView = (BaseConverView) myHolder.itemView;
            hotQAListItemView.bindView(entity, position);
        }


    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by onBindViewHolder, unboxed here. Only rows of types ONE,
        // TYPE_LOGIN, TYPE_MORE and TYPE_REFRESH register this adapter as their click listener.
        if (mOnRecyclerViewItemClickListener != null) {
            //注意这里使用getTag()方法获取数据
            mOnRecyclerViewItemClickListener.onItemClick(v, (int) v.getTag());
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every value that getItemViewType can return has a branch below.
        MyViewHolder myViewHolder = null;
        // 我们在这里加载布局返回给ViewHolder
        if (viewType == TYPE_HEADER_PREVIEW) {
            // The header uses the single view given to setPreviewHeader; a blank View keeps the
            // row valid when none was set.
            View headerView = mPreviewHeader;
            if (headerView == null) {
                headerView = new View(parent.getContext());
            }
            myViewHolder = new MyViewHolder(headerView);
        } else if (viewType == ONE) {
            HotQAListItemView v = new HotQAListItemView(mContext);
            v.setOnClickListener(this);
            myViewHolder = new MyViewHolder(v);
        } else if (viewType == TYPE_LOGIN) {
            PreferLoginView v = new PreferLoginView(mContext, mConfiguration);
            v.setOnClickListener(this);
            myViewHolder = new MyViewHolder(v);
        } else if (viewType == TYPE_ANSWER) {
            QASelectView v = new QASelectView(mContext, mConfiguration);
            myViewHolder = new MyViewHolder(v);
        } else if (viewType == TYPE_MORE) {
            // Inflating with the parent and attachToRoot false applies the parent's layout params
            // without attaching the view; RecyclerView attaches it itself.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_hot_qa, parent, false);
            v.setOnClickListener(this);
            myViewHolder = new MyViewHolder(v);
        } else if (viewType == TYPE_ICON) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_qa_icon, parent, false);
            myViewHolder = new MyViewHolder(view);
        } else if (viewType == TYPE_REFRESH) {
            PreferRefreshView v = new PreferRefreshView(mContext, mConfiguration);
            v.setOnClickListener(this);
            myViewHolder = new MyViewHolder(v);
        }

        return myViewHolder;
    }

    /**
     * 创建一个回调接口
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * position is the value read from the clicked view's tag.
         */
        void onItemClick(View view, int position);
    }

    /**
     * 自定义方法，设置mOnRecyclerViewItemClickListener
     *
     * @param onRecyclerViewItemClickListener
     */
    public void setmOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }
}
