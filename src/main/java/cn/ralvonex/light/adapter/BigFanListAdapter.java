/*
 * Lists reward supporters in rank order. The first three rows show a medal drawable and later rows
 * show their rank number. Each row loads the user's avatar through RewardHelper and shows the name
 * and a formatted price. The list starts empty and is replaced through setBigFanList, which does
 * not notify the list view, so the caller must refresh it. getBigFanList returns the live list,
 * not a copy.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.BigFanBo;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;

import java.util.ArrayList;

public class BigFanListAdapter extends BaseAdapter {
    /**
     * Medal drawables for ranks one to three, indexed by positions 0 to 2.
     */
    private final int[] drawableResId = new int[] {
            R.drawable.bigfan1, R.drawable.bigfan2, R.drawable.bigfan3,
    };
    private final Activity activity;
    private ArrayList<BigFanBo> bigFanList;

    public BigFanListAdapter(Activity activity) {
        this.activity = activity;
        bigFanList = new ArrayList<>();
    }

    public ArrayList<BigFanBo> getBigFanList() {
        return bigFanList;
    }

    @Override
    public int getCount() {
        return bigFanList.size();
    }

    @Override
    public Object getItem(int position) {
        return bigFanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.listview_item_bigfanlist, null);
            holder = new ViewHolder();
            holder.img = (CircleImageView) convertView.findViewById(R.id.img);
            holder.metal = (ImageView) convertView.findViewById(R.id.metal);
            holder.order = (TextView) convertView.findViewById(R.id.text1);
            holder.name = (TextView) convertView.findViewById(R.id.text2);
            holder.price = (TextView) convertView.findViewById(R.id.text3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only positions 0 to 2 use the medals, so drawableResId is never indexed past its three
        // entries. Rank numbers are one-based, so position 3 shows 4.
        if (position < 3) {
            holder.metal.setVisibility(View.VISIBLE);
            holder.metal.setImageResource(drawableResId[position]);
            holder.order.setVisibility(View.GONE);
        } else {
            holder.metal.setVisibility(View.GONE);
            holder.order.setVisibility(View.VISIBLE);
            holder.order.setText(String.valueOf(position + 1)); // 等于是第几位，要从第一位开始的
        }
        BigFanBo bo = bigFanList.get(position);
        RewardHelper.showBigAvatar(activity, holder.img, bo.getUserId());
        holder.name.setText(bo.getUsername());
        // The price is inserted into a string resource format.
        String priceText = activity.getString(R.string.reward_bigfan_list_item_price_str, bo.getPrice());
        holder.price.setText(priceText);
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(activity));
        // StyleUtils.getColorOrDrawable picks white or black for the name according to the current
        // style.
        holder.name.setTextColor(activity.getResources().getColor(StyleUtils.getColorOrDrawable(activity, R.color.white, R.color.black)));
        return convertView;
    }

    public void setBigFanList(ArrayList<BigFanBo> bigFanList) {
        this.bigFanList = bigFanList;
    }

    class ViewHolder {
        public CircleImageView img;
        public ImageView metal;
        public TextView order;
        public TextView name;
        public TextView price;
    }
}
