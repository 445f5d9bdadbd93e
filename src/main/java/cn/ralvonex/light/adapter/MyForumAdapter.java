/*
 * Shows forum articles as rows with an HTML-rendered title, the category, reply and click counts,
 * and a relative time. getView reuses a recycled view only when its tag holds a ViewHolder, then
 * bindArticleView fills it. Each non-null entry must be a UserArticle. forumType, set through
 * setForumType, decides whether the time comes from the reply time (type 1) or the compose time
 * (any other value, including the default 0).
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.util.FeedViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyForumAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Entity> entities;
    /**
     * Reused for every row; a time string that does not match this pattern makes setTime hit
     * ParseException.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int forumType;

    public MyForumAdapter(Context context, List<Entity> listEntity, ListView listView) {
        mContext = context;
        entities = listEntity;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list, getCount is 0, so this null branch is not reached from the list
        // itself.
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = entities.get(position);
        // A null entry yields a blank, untagged View; if it later comes back as convertView, the
        // missing tag makes the next check inflate a fresh row instead of casting it.
        if (entity == null) return new View(mContext);
        View view;
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.forum_article_listview, null);
            viewHolder.title = (TextView) view.findViewById(R.id.hot_title);
            viewHolder.category = (TextView) view.findViewById(R.id.hot_categoryname);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.count = (TextView) view.findViewById(R.id.hot_author);
            viewHolder.divider = view.findViewById(R.id.divider);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        bindArticleView(viewHolder, (UserArticle) entity);
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return view;
    }

    private void bindArticleView(ViewHolder viewHolder, UserArticle article) {
        viewHolder.title.setText(Html.fromHtml(article.getTitle()));
        viewHolder.title.setTextColor(mContext.getResources().getColor(
                StyleUtils.getMainColorRes(mContext)));
        viewHolder.category.setText(article.getCategoryName());
        viewHolder.category.setTextColor(mContext.getResources().getColor(
                StyleUtils.getNoteWriterColorRes(mContext)));
        // Replies come before clicks; for example, 12 replies and 340 clicks read 12/340.
        viewHolder.count.setText(article.getReplyCount() + "/" + article.getClickCount());
        // 类型 1 按回复时间显示，其余按发表时间显示
        if (forumType == 1) {
            setTime(article.getReplytime(), viewHolder.time);
        } else {
            setTime(article.getComposetime(), viewHolder.time);
        }
        viewHolder.time.setTextColor(mContext.getResources().getColor(
                StyleUtils.getSecondaryColorRes(mContext)));
        viewHolder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
    }

    private void setTime(String time, TextView timeTv) {
    	try {
    		// An empty or null time clears the text, so a recycled row does not keep its old time.
    		if (TextUtils.isEmpty(time)) {
    			timeTv.setText("");
    		} else {
    			Date date = mFormat.parse(time);
    			long parseLong = date.getTime();
    			timeTv.setText(FeedViewUtil.getTimeDesc(mContext, parseLong));
    		}
    	} catch (ParseException e) {
    		// On a parse failure the text is left unchanged, so a recycled row keeps its previous
    		// time.
    		e.printStackTrace();
    	}
    }

    class ViewHolder {
        TextView title;
        TextView category;
        TextView count;
        TextView time;
        View divider;
    }

    public void setForumType(int forumType) {
        // Does not redraw; the new type applies from the next getView.
        this.forumType = forumType;
    }
}
