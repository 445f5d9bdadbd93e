/*
 * Shows a ranked list of hot search tags, and every item must be a SearchHotword. getView recycles
 * rows through a ViewHolder stored in the row tag. It shows a medal drawable for the first three
 * positions and a plain number after that, and recolors the background and text on each bind
 * through StyleUtils using the constructor's context. setList swaps the backing list without
 * notifying, so notifyDataSetChanged must follow it for the change to appear.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.SearchHotword;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;

public class HottopicListAdapter extends BaseAdapter {

    private List<Entity> list;
    private Activity mAct;
    boolean isNight;
    Context context;
    /**
     * Medal images indexed by positions 0 to 2; getView reads this array only when position < 3.
     */
    private final int[] drawableResId = new int[] { R.drawable.reward_rank1, R.drawable.reward_rank2,
            R.drawable.reward_rank3 };

    public HottopicListAdapter(Activity act, List<Entity> searchHotwords, Context context) {
        this.mAct = act;
        this.list = searchHotwords;
        // isNight ends up false when no configuration is returned.
        UserConfiguration user = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        isNight = user != null && user.isNightMode();
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mAct, R.layout.hottopic_select_item, null);
            holder = new ViewHolder();
            holder.rank_img = (ImageView) convertView.findViewById(R.id.rank_image);
            holder.rank_txt = (TextView) convertView.findViewById(R.id.rank_level);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Ranks are 1-based: position 0 shows reward_rank1, while position 3 hides the image and
        // shows the text "4".
        if (position < 3) {
            holder.rank_img.setVisibility(View.VISIBLE);
            holder.rank_img.setImageResource(drawableResId[position]);
            holder.rank_txt.setVisibility(View.GONE);
        } else {
            holder.rank_img.setVisibility(View.GONE);
            holder.rank_txt.setVisibility(View.VISIBLE);
            holder.rank_txt.setText(String.valueOf(position + 1));
        }
        // Colors are applied again on every bind so that recycled rows follow the current style.
        convertView.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
        // The tag name is wrapped in hash marks, so a tag "travel" is shown as "#travel#"; an item
        // that is not a SearchHotword throws ClassCastException here.
        String text = "#" + ((SearchHotword) getItem(position)).getTagName() + "#";
        holder.text.setText(text);
        holder.text.setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
        return convertView;
    }

    class ViewHolder {
        public ImageView rank_img;
        public TextView rank_txt;
        public TextView text;
    }

    public void setList(ArrayList<Entity> list) {
        this.list = list;
    }
}
