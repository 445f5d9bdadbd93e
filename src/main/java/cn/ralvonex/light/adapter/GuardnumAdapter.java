/*
 * Drives a fixed list of four quantity choices, where the choice at index n means n + 1 units. The
 * unit price is the gold price while selectType is 0 and the silver price otherwise. getView and
 * getTotalPrice compute the same total, unit price times quantity. Each setter calls
 * notifyDataSetChanged so the highlight and the printed prices redraw.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class GuardnumAdapter extends BaseAdapter{
    /**
     * Index of the highlighted choice, from 0 to 3; the quantity is this index plus one.
     */
    private int selectPosition = 0;
    /**
     * Zero selects the gold unit price; any other value selects silver.
     */
    private int selectType =0;
    private int goldprice = 288;
    private int silverprice = 99;
    private Context context;
    public GuardnumAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // The rows carry no data objects; the labels and prices are derived from the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: with selectType 1 and selectPosition 2, the total is 99 × 3 = 297. A position
     * outside 0–3 falls back to the gold unit price whatever the type.
     */
    public int getTotalPrice(){
        int perprice = goldprice;
        if(selectType!=0){
            perprice = silverprice;
        }
        int totalPrice = goldprice;
        if(selectPosition==0){
            totalPrice = perprice;
        }else if(selectPosition==1){
            totalPrice = perprice*2;
        }else if(selectPosition==2){
            totalPrice = perprice*3;
        }else if(selectPosition==3){
            totalPrice = perprice*4;
        }
        return totalPrice;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets a holder stored as its tag, and recycled views read it back so
        // findViewById runs only once per view.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_guard_dashang_num,null);
            holder = new ViewHolder();
            holder.main = (RelativeLayout)convertView.findViewById(R.id.main);
            holder.num_ll = (LinearLayout)convertView.findViewById(R.id.num_ll);
            holder.num_tv = convertView.findViewById(R.id.num_tv);
            holder.price_tv = convertView.findViewById(R.id.price_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the selected choice gets the filled background and white text; the others are
        // reset, which matters for recycled views.
        if(position == selectPosition){
            holder.num_ll.setBackgroundResource(R.drawable.bg_blue_3dp_cornors);
            holder.num_tv.setTextColor(StyleUtils.getColorOnMode(context, R.color.white));
            holder.price_tv.setTextColor(StyleUtils.getColorOnMode(context, R.color.white));
        }else{
            holder.num_ll.setBackgroundResource(R.drawable.bg_blue_stroke_3dp);
            holder.num_tv.setTextColor(context.getResources().getColor(R.color.common_light_blue));
            holder.price_tv.setTextColor(context.getResources().getColor(R.color.common_light_blue));
        }
        // Even positions align to the left and odd positions to the right.
        if(position%2==0){
            holder.main.setGravity(Gravity.LEFT);
        }else{
            holder.main.setGravity(Gravity.RIGHT);
        }
        int perprice = goldprice;
        if(selectType!=0){
            perprice = silverprice;
        }
        // Repeats the getTotalPrice arithmetic per row; for example, row 3 with gold pricing shows
        // 288 × 4 = 1152.
        int totalPrice = goldprice;
        if(position == 0){
            holder.num_tv.setText(context.getString(R.string.guard_dashang_num1));
            totalPrice = perprice*1;
        }else if(position==1){
            holder.num_tv.setText(context.getString(R.string.guard_dashang_num2));
            totalPrice = perprice*2;
        }else if(position==2){
            holder.num_tv.setText(context.getString(R.string.guard_dashang_num3));
            totalPrice = perprice*3;
        }else if(position==3){
            holder.num_tv.setText(context.getString(R.string.guard_dashang_num4));
            totalPrice = perprice*4;
        }
        holder.price_tv.setText(context.getString(R.string.guard_dashang_price,totalPrice));
        return convertView;
    }

    /**
     * Refreshes only when the selection really changes.
     */
    public void setSelectPosition(int selectposition){
        if(selectPosition != selectposition){
            selectPosition = selectposition;
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes even when the type is unchanged, since every row's price depends on it.
     */
    public void setSelectType(int selectType0){
        selectType = selectType0;
        notifyDataSetChanged();
    }
    class ViewHolder{
        RelativeLayout main;
        LinearLayout num_ll;
        TextView num_tv;
        TextView price_tv;
    }
}
