/*
 * Shows CMS articles as rows with a title, category name and relative creation time, all colored
 * by the current StyleUtils theme. The title color shows whether the article has been read.
 * Through HistoryNoteRecordable, onNoteReaded recolors one existing row's title as read at once,
 * without rebinding the list. A view built here has its view id set to its layout id, and a
 * recycled view is reused only when it carries that id.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.CMSArticleBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;

import java.util.List;

public class FocusArticleAdapter extends BaseAdapter implements HistoryNoteRecordable {

    private final List<Entity> mEntitys;
    private final Context mContext;

    public FocusArticleAdapter(Context context, List<Entity> entitys) {
        mContext = context;
        mEntitys = entitys;
    }

    @Override
    public int getCount() {
        return mEntitys != null ? mEntitys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mEntitys != null ? mEntitys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = mEntitys.get(position);
        // Reinflates any recycled view that was not built with this layout, using the layout id
        // stored as the view id as a marker.
        if (convertView == null || convertView.getId() != R.layout.focus_article_list_item) {
            convertView = View.inflate(mContext, R.layout.focus_article_list_item, null);
            convertView.setId(R.layout.focus_article_list_item);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView category = (TextView) convertView.findViewById(R.id.category);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        // Every entry must be a CMSArticleBo, even though the list is typed as Entity; any other
        // type fails here.
        CMSArticleBo article = (CMSArticleBo) entity;

        title.setText(article.getTitle());
        category.setText(article.getCategoryName());
        time.setText(TimeUtil.getTimeDesc(mContext, article.getCreateTime()));

        // Both branches set a color, so a recycled row never keeps the read color of the article
        // it showed before.
        if (article.isReaded()) {
            title.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }

        category.setTextColor(mContext.getResources().getColor(StyleUtils.getNoteWriterColorRes(mContext)));
        time.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));

        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        View div_ad = convertView.findViewById(R.id.divider);
        div_ad.setVisibility(View.VISIBLE);
        div_ad.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        return convertView;
    }

    /**
     * Recolors only the title in the given row view. The ForumNote argument is not read, and a row
     * without an R.id.title view is left unchanged.
     */
    public void onNoteReaded(View convertView, ForumNote forumNote) {
        final TextView titleView = (TextView) convertView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        }

    }
}
