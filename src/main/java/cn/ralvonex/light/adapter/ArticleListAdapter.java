/*
 * Lists forum notes in one row layout, showing the title, the category name and a formatted date,
 * coloured by the current style. Entries that are not ForumNote instances get the inflated or
 * recycled view unchanged. The type given to the constructor decides which timestamp the date
 * shows.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.DateUtils;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Entity> entities;
    private final int type;

    public ArticleListAdapter(Context context, List<Entity> entities, ListView listView, int type) {
        mContext = context;
        this.entities = entities;
        this.type = type;
    }

    @Override
    public Object getItem(int position) {
        // A null list reports zero rows and a null item.
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = entities.get(position);
        View view = convertView;
        // Recycled views are reused as they are, and since no holder is stored, the views are
        // looked up with findViewById on every bind.
        if (view == null) {
            view = View.inflate(mContext, R.layout.article_list_item, null);
        }
        if (entity instanceof ForumNote) {
            ForumNote detail = (ForumNote) entity;
            // The background and text colours are set again on each bind so that every row follows
            // the current style.
            view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            TextView titleTextView = (TextView) view.findViewById(R.id.hot_title);
            TextView categroyTextView = (TextView) view.findViewById(R.id.hot_categoryname);
            TextView dateTextView = (TextView) view.findViewById(R.id.hot_author);
            titleTextView.setText(detail != null ? detail.getTitle() : "");
            titleTextView.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getMainColorRes(mContext)));
            categroyTextView.setText(detail != null ? detail.getCategoryName() : "");
            categroyTextView.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getSecondaryColorRes(mContext)));
            // Type 1 shows the compose time; any other type shows the reply time. Both go through
            // DateUtils.getCustomizedDateString.
            String date = DateUtils
                    .getCustomizedDateString(type == 1 ? detail.getComposetime() : detail
                            .getReplytime());
            dateTextView.setText(detail != null ? date : "");
            dateTextView.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getSecondaryColorRes(mContext)));
        }
        return view;
    }

    public void clearData() {

    }
}
