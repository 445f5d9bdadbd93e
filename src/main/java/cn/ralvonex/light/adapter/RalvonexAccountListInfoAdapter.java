/*
 * Fills an account's content list with five kinds of row: articles and columns from
 * RalvonexAccountListInfoBo, plus live rooms, short videos and groups, each picked by the entity's
 * class. getItemViewType maps each entity to a layout id. getView builds the matching item view
 * only when nothing can be recycled, stores the view as its own holder in its tag, and binds the
 * entity to it. Article and column rows receive the account id. Live rows receive the delete
 * listener and a ScrollImageViewHelper, and stop() stops the helper built most recently for a live
 * row.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.AnchorRoomBaseInfoEx;
import cn.ralvonex.light.bo.GroupCountBo;
import cn.ralvonex.light.bo.ListTwoBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.module.OnDeleteLiveListener;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.ItemGroupView;
import cn.ralvonex.light.view.ItemWorkView;
import cn.ralvonex.light.view.RalvonexAccountListColumnItemView;
import cn.ralvonex.light.view.RalvonexAccountListItemView;
import cn.ralvonex.light.view.RalvonexAccountListLiveItemView;
import cn.ralvonex.light.widget.ScrollImageViewHelper;

import java.util.List;

/**
 * 天涯号获取列表内容的Adapter，根据条目数据类型显示不同的列表项。
 */
public class RalvonexAccountListInfoAdapter extends BaseAdapter {

    private static final String TAG = RalvonexAccountListInfoAdapter.class.getSimpleName();

    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int TYPE_LIVE = 2;
    private static final int TYPE_SHORT_VIDEO = 3; // 短视频
    private static final int TYPE_GROUP = 4; // 群组
    /**
     * Must be larger than the largest layout id: the ids run from 0 to 4, which gives five, and
     * the list keeps one recycle pool per id.
     */
    private static final int COUNT_OF_TYPE = 5; // 列表项类型数

    private List<Entity> mList;
    private Context context;

    /**
     * Passed to each new article row view and each new column row view.
     */
    private String accountId;
    /**
     * Replaced each time a live row view is built, so it refers only to the helper of the latest
     * live row, and stop() acts on that helper.
     */
    private ScrollImageViewHelper scrollImageViewHelper;
    /**
     * Given to every new live row view so that a delete on that row reaches the caller.
     */
    private OnDeleteLiveListener onDeleteLiveListener;

    public RalvonexAccountListInfoAdapter(Context context,
                                        List<Entity> list, String accountId, OnDeleteLiveListener onDeleteLiveListener) {
        this.context = context;
        this.mList = list;
        this.accountId = accountId;
        this.onDeleteLiveListener = onDeleteLiveListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_OF_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order. A RalvonexAccountListInfoBo with articleType 0 is an article and one
        // with 1 is a column. Any other articleType falls through to the later checks and ends as
        // an article, as do unknown entity types.
        Entity entity = mList.get(position);
        if (entity instanceof RalvonexAccountListInfoBo) {
            RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) entity;
            if (ralvonexAccountListInfoBo.getArticleType() == 0) {
                return TYPE_ARTICLE;
            } else if (ralvonexAccountListInfoBo.getArticleType() == 1) {
                return TYPE_COLUMN;
            }
        }
        if (entity instanceof AnchorRoomBaseInfoEx) {
            return TYPE_LIVE;
        }
        if (entity instanceof GroupCountBo) {
            return TYPE_GROUP;
        }
        if (entity instanceof ListTwoBo) {
            return TYPE_SHORT_VIDEO;
        }
        return TYPE_ARTICLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseConverView viewHolder = null;
        View itemView = null;
        if (convertView == null) {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case TYPE_ARTICLE:
                    viewHolder = new RalvonexAccountListItemView(context, accountId);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_COLUMN:
                    viewHolder = new RalvonexAccountListColumnItemView(context, accountId);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_LIVE:
                    RalvonexAccountListLiveItemView liveItemView = new RalvonexAccountListLiveItemView(context);
                    viewHolder = liveItemView;
                    itemView = viewHolder;
                    // The helper wraps the new live row view and replaces any helper made for an
                    // earlier live row.
                    scrollImageViewHelper = new ScrollImageViewHelper(itemView);
                    liveItemView.setOnDeleteLiveListener(onDeleteLiveListener);
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_SHORT_VIDEO:
                    viewHolder = new ItemWorkView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_GROUP:
                    viewHolder = new ItemGroupView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
            }
        } else {
            itemView = convertView;
            // A recycled view comes from a row with the same layout id, so the tag holds the
            // matching holder class, which is rebound below with the new entity.
            viewHolder = (BaseConverView) itemView.getTag();
        }
        // Binding runs for both new and recycled views, so the row shows the entity at this
        // position.
        Entity entity = (Entity) getItem(position);
        if (null != viewHolder) {
            viewHolder.bindView(entity, position);
        }
        return itemView;
    }

    /**
     * Stops the scroll helper of the last live row that was built, and does nothing when no live
     * row has been created.
     */
    public void stop() {
        if (scrollImageViewHelper != null) {
            scrollImageViewHelper.stop();
        }
    }
}
