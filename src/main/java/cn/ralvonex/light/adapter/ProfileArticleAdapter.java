/*
 * Lists a user's articles with a day header that appears only where the compose day changes from
 * the row above. getView reuses rows through a ViewHolder, then bindView passes each article with
 * its predecessor, or null for the first row, so the header is either shown or left as blank
 * space. The list comes from the constructor or setDataAndNotify and may be null, which getCount
 * and getItem treat as empty. Title, forum name, divider and colors are rebound on every call.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.HtmlUtils;

import java.util.Date;
import java.util.List;

/**
 * 他(她)文章Adapter
 */

public class ProfileArticleAdapter extends BaseAdapter {
    /**
     * Every element is cast to UserArticle in bindView.
     */
    private List<Entity> mEntities;
    private User mUser;
    private Context mContext;


    public ProfileArticleAdapter(Context context, User user) {
        this(context, user, null);
    }

    public ProfileArticleAdapter(Context context, User user, List<Entity> entities) {
        mEntities = entities;
        mUser = user;
        mContext = context;
    }

    /**
     * 设置数据并更新
     */
    public void setDataAndNotify(List<Entity> listEntity) {
        this.mEntities = listEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntities == null ? 0 : mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities == null ? null : mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached row views; time is the header container that holds the date and year texts.
     */
    static class ViewHolder {
        TextView date;
        TextView year;
        TextView forum;
        TextView title;
        View divider;
        View time;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        final Entity entity = mEntities.get(pos);
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.profile_article_item, null);
            holder.divider = v.findViewById(R.id.profile_forum_divider);
            holder.time = v.findViewById(R.id.time);
            holder.date = (TextView) v.findViewById(R.id.profile_article_date);
            holder.year = (TextView) v.findViewById(R.id.profile_article_year);
            holder.title = (TextView) v.findViewById(R.id.profile_forum_title);
            holder.forum = (TextView) v.findViewById(R.id.forum);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        v.setTag(holder);

        // The first row has no predecessor and always gets a header; later rows are compared with
        // the row just above.
        if (pos == 0) {
            bindView(holder, entity, null);
        } else {
            bindView(holder,
                    entity, mEntities.get(pos - 1));
        }
        // 日夜间模式
        v.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return v;
    }

    private void bindView(ViewHolder holder, Entity entity, Entity preEntity) {
        UserArticle article = (UserArticle) entity;
        // A null dateStr from getArticleDay hides the header with INVISIBLE, which keeps its
        // layout space. The today and yesterday labels hide the year; any other day label also
        // shows the year text.
        if (preEntity == null) {
            holder.time.setVisibility(View.VISIBLE);
            Date date = TimeUtil.stringToDate(article.getComposetime());
            String dateStr = TimeUtil.getArticleDay(date);
            if (dateStr != null) {
                if (dateStr.equals("今天") || dateStr.equals("昨天")) {
                    holder.date.setText(dateStr);
                    holder.year.setVisibility(View.GONE);
                } else {
                    holder.year.setVisibility(View.VISIBLE);
                    holder.date.setText(dateStr);
                    String year = TimeUtil.getArticleYear(date);
                    holder.year.setText(year);
                }
            } else {
                holder.time.setVisibility(View.INVISIBLE);
            }
        } else {
            UserArticle preArticle = (UserArticle) preEntity;
            // When checkDay reports both compose times on the same day, the header is left
            // invisible, so two articles from one afternoon show the header only on the upper row.
            // Otherwise the header is built the same way as for the first row.
            if (TimeUtil.checkDay(article.getComposetime(), preArticle.getComposetime())) {
                holder.time.setVisibility(View.INVISIBLE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                Date date = TimeUtil.stringToDate(article.getComposetime());
                String dateStr = TimeUtil.getArticleDay(date);
                if (dateStr != null) {
                    if (dateStr.equals("今天") || dateStr.equals("昨天")) {
                        holder.date.setText(dateStr);
                        holder.year.setVisibility(View.GONE);
                    } else {
                        holder.year.setVisibility(View.VISIBLE);
                        holder.date.setText(dateStr);
                        String year = TimeUtil.getArticleYear(date);
                        holder.year.setText(year);
                    }
                } else {
                    holder.time.setVisibility(View.INVISIBLE);
                }
            }
        }
        holder.forum.setText(article.getCategoryName());
        // 日夜间模式
        holder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        holder.title.setText(HtmlUtils.filterHtml(article.getTitle()));
        holder.title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(
                mContext)));
        holder.forum.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(
                mContext)));
    }

    /**
     * Returns the day of the month zero padded to two digits, so day 5 gives 05 and day 17 gives
     * 17.
     */
    private String getDay(Date date) {
        StringBuilder time = new StringBuilder();
        int day = date.getDate();
        if (day < 10) {
            time.append("0").append(day);
        } else {
            time.append(day);
        }
        return time.toString();
    }

    /**
     * Returns the full year, a dot and the zero padded month, so with getMonth returning 8 the
     * month part is 09.
     */
    private String getYearAppendMonth(Date date) {
        StringBuilder time = new StringBuilder();
        // date.getYear() 是 与1900年的差值。
        time.append(date.getYear() + 1900).append(".");
        // date.getMonth() 从0开始
        int month = date.getMonth() + 1;
        if (month < 10) {
            time.append("0").append(month);
        } else {
            time.append(month);
        }
        return time.toString();
    }
}
