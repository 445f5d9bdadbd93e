/*
 * Backs a list of an account's posts and gives each row one of four layouts, chosen from the
 * entity's media. getItemViewType reads a ForumNote's video and image lists to pick the layout.
 * getView builds a new item view of that layout only when the list has no view to recycle, stores
 * the view as its own holder in its tag, and then binds the entity at that position to it. An
 * entity that is not a ForumNote gets the plain article layout.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.RalvonexAccountMovementItemView;
import cn.ralvonex.light.view.RalvonexAccountMovementPicItemView;
import cn.ralvonex.light.view.RalvonexAccountMovementPicsItemView;
import cn.ralvonex.light.view.RalvonexAccountMovementVideoItemView;

import java.util.List;

/**
 * 天涯号作者文章内容的列表。
 */
public class RalvonexAccountArticleAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Entity> entities;
    /**
     * Layout ids run from 0 to 3, matching getViewTypeCount, and the list keeps its recycled views
     * by these values.
     */
    private final int TYPE_ARTICLE = 0;
    private final int TYPE_PIC = 1;
    private final int TYPE_PICS = 2;
    private final int TYPE_VIDEO = 3;

    public RalvonexAccountArticleAdapter(Activity context, List<Entity> list) {
        this.context = context;
        this.entities = list;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list requires every value returned by getItemViewType to be below this count, and
        // the four layouts use 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Video takes priority over images, so a note with one video and three images gets
        // TYPE_VIDEO. Otherwise one image gives TYPE_PIC, two or more give TYPE_PICS, and a note
        // with no media falls through to TYPE_ARTICLE.
        Entity entity = entities.get(position);
        if (entity instanceof ForumNote) {
            ForumNote forumNote = (ForumNote) entity;
            if (forumNote.getVideoInfoList() != null
                    && forumNote.getVideoInfoList().size() > 0) {
                return TYPE_VIDEO;
            }
            if (forumNote.getImageList() != null
                    && forumNote.getImageList().size() > 0) {
                if (forumNote.getImageList().size() == 1) {
                    return TYPE_PIC;
                } else if (forumNote.getImageList().size() > 1) {
                    return TYPE_PICS;
                }
            }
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
                    viewHolder = new RalvonexAccountMovementItemView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_PIC:
                    viewHolder = new RalvonexAccountMovementPicItemView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_PICS:
                    viewHolder = new RalvonexAccountMovementPicsItemView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
                case TYPE_VIDEO:
                    viewHolder = new RalvonexAccountMovementVideoItemView(context);
                    itemView = viewHolder;
                    itemView.setTag(viewHolder);
                    break;
            }
        } else {
            itemView = convertView;
            // A recycled view comes from a row of the same layout, so its tag is the holder of the
            // matching class that was stored when the view was built.
            viewHolder = (BaseConverView) itemView.getTag();
        }
        Entity entity = (Entity) getItem(position);
        if (null != viewHolder) {
            viewHolder.bindView(entity, position);
        }
        return itemView;
    }
}
