/*
 * Supplies list rows for a set of tab names and highlights one selected position. Each row is
 * inflated once and then reused through a ViewHolder. getView first resets colour, typeface and
 * background for the current mode and only then applies the selection style, so a recycled row
 * never keeps the highlight of the position it showed before. setSelectPosition stores the new
 * index and triggers a redraw of the visible rows.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class ForumTabAdapter extends BaseAdapter {

    private List<String> mTabNames;
    private Context mContext;
    /**
     * Starts at the int default of 0, so the first tab shows as selected until setSelectPosition
     * is called.
     */
    private int mSelectItemPosition;

    public ForumTabAdapter(Context context,List<String> tabNames) {
        this.mContext = context;
        this.mTabNames = tabNames;
    }

    public int getCount() {

        // A null list yields zero rows; getItem and getView index the list without a null check,
        // so they rely on this count.
        return mTabNames == null ? 0 : mTabNames.size();
    }

    public Object getItem(int position) {
        return mTabNames.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getSelectItemPosition() {
        return mSelectItemPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_class_pop_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setTextColor(StyleUtils.getColorOnMode(mContext,R.color.color_444444));
        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.title.setBackgroundResource(StyleUtils.getTopDrawableOnMode(mContext,R.drawable.shape_channel_pop_item_bg));

        // 设置item的内容
        String text = mTabNames.get(position);
        // A null or empty name skips setText, so the TextView keeps whatever text it already had,
        // which on a recycled row is the earlier position's name.
        if (!TextUtils.isEmpty(text)) {
            holder.title.setText(text);
        }

        // The selected row replaces the mode colour with a fixed colour resource and switches to
        // bold.
        if (mSelectItemPosition == position) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.color_308ee3));
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        return convertView;
    }

    /**
     * There is no range check; a position outside the list just leaves no row highlighted.
     */
    public void setSelectPosition(int position) {
        mSelectItemPosition = position;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
    }

}
