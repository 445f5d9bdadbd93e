/*
 * Feeds an expandable search-recommendation list from two caller-supplied structures: groupList
 * holds one Integer key per group, and map turns each key into that group's child list. Group 0 is
 * drawn as blog rows with an avatar and subscriber count. Every other group is drawn as
 * single-line hot-word rows, and each group header shows its key through setText. Both structures
 * must be set through setGroupList and setMap before the list asks for counts, since every lookup
 * dereferences them directly.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.BlogBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.SearchHotword;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 位于cn.ralvonex.light.adapter
 *
 */
public class SearchRecommendAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private ArrayList<Integer> groupList;
    /**
     * Keyed by the same Integer values stored in groupList. A group's children are found by
     * reading its key first and then this map, so a key with no entry makes getChildrenCount and
     * getChild throw.
     */
    private HashMap<Integer, ArrayList<? extends Entity>> map;// 子list
    private final DisplayImageOptions blogImageOptions;
    /**
     * Left inset in pixels read from template_7_8_marginleft and applied to blog rows, hot-word
     * text and group headers, so all three line up.
     */
    private final int PADDINF_LEFT;

    public SearchRecommendAdapter(Context context) {
        mContext = context;
        // Built once and reused for every blog avatar: the blog placeholder covers loading,
        // failure and an empty URI, and caching is on for both memory and disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.drawable.ic_p_blog);
        builder.showImageOnFail(R.drawable.ic_p_blog);
        builder.showImageForEmptyUri(R.drawable.ic_p_blog);
        builder.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel instead of four and has no alpha, halving decoded
        // bitmap memory compared with ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        blogImageOptions = builder.build();
        PADDINF_LEFT = context.getResources().getDimensionPixelSize(R.dimen.template_7_8_marginleft);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Two-step lookup: groupPosition picks a key from groupList, the key picks a list from
        // map, and childPosition indexes that list. For example, with groupList [a, b] and
        // groupPosition 1, this reads map.get(b).get(childPosition).
        return map.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they repeat across groups, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // The row type depends only on position. Group 0's children must be BlogBo and all others
        // SearchHotword, otherwise the casts below throw ClassCastException.
        if (groupPosition == 0) {
            BlogBo info = (BlogBo) getChild(groupPosition, childPosition);
            // A new row is inflated on every call and convertView is ignored, so each row starts
            // from layout defaults.
            view = View.inflate(mContext, R.layout.search_recommend_blog_item, null);
            view.setPadding(PADDINF_LEFT, 0, 0, 0);
            TextView tv = (TextView) view.findViewById(R.id.blog_name_tv);
            tv.setText(info.getBlogName());
            // StyleUtils.getColorOrDrawable returns one of the two resource ids passed in, and the
            // result is resolved to a color here. The same pattern picks the subtitle color and
            // the row background below.
            tv.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.font_maincolor)));

            // The row's tag holds the bound BlogBo itself rather than a view holder.
            view.setTag(info);

            tv = (TextView) view.findViewById(R.id.blog_rss_count);
            // rsscount is a format string resource filled with the blog's subscriber count.
            tv.setText(mContext.getString(R.string.rsscount, info.getRssCount()));
            tv.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.template_11_subtitle_textcolor)));
            ImageView rv = (RoundedImageView) view.findViewById(R.id.avatar);
            String url = info.getUrl();
            // A null or empty URL sets the placeholder directly instead of going through
            // ImageLoader.
            if (url != null && !TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, rv, blogImageOptions);
            } else {
                rv.setImageResource(R.drawable.ic_p_blog);
            }

        } else {
            SearchHotword hotWord = (SearchHotword) getChild(groupPosition, childPosition);
            view = View.inflate(mContext, R.layout.search_group_tv_item, null);
            // The minimum height keeps hot-word rows at least template_8_item_height tall.
            view.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.template_8_item_height));
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setPadding(PADDINF_LEFT, 0, 0, 0);
            tv.setText(hotWord.getTagName());
            tv.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.font_maincolor)));
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            int textsize = mContext.getResources().getDimensionPixelSize(R.dimen.template_8_tv_textsize);
            // The size resource is read in pixels and converted with ContextUtils.px2dip, because
            // the one-argument setTextSize treats its value as scaled pixels.
            tv.setTextSize(ContextUtils.px2dip(mContext, textsize));
            view.setTag(hotWord);
        }
        view.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext, R.drawable.listitem_bg_night, R.drawable.listitem_bg));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same key lookup as getChild, so the count always matches the list that getChild
        // indexes.
        return map.get(groupList.get(groupPosition)).size();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * Returns the live field, as getMap does, so edits made through either getter change the
     * adapter's data directly and show once the list is notified.
     */
    public ArrayList<Integer> getGroupList() {
        return groupList;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View sectionView = View.inflate(mContext, R.layout.search_group_tv_item, null);
        TextView tv = (TextView) sectionView.findViewById(android.R.id.text1);
        tv.setPadding(PADDINF_LEFT, 0, 0, 0);
        // The Integer key unboxes to int, so this calls setText(int) and treats the key as a
        // string resource id; group keys therefore have to be string resource ids.
        tv.setText(groupList.get(groupPosition));
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.template_7_group_tv_textcolor)));
        tv.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.sectionline_night_bg, R.color.application_bg)));
        return sectionView;
    }

    public HashMap<Integer, ArrayList<? extends Entity>> getMap() {
        return map;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, so an ExpandableListView never switches to its empty view for
        // this adapter, even with no groups.
        return false;
    }

    /**
     * Replaces the reference without notifying; notifyDataSetChanged is needed afterwards for the
     * list to redraw.
     */
    public void setGroupList(ArrayList<Integer> list) {
        groupList = list;
    }

    public void setMap(HashMap<Integer, ArrayList<? extends Entity>> list) {
        map = list;
    }

}
