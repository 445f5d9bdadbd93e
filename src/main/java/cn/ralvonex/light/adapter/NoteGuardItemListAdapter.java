/*
 * Supplies an adapter-backed list with one row per guard entry, showing rank, avatar, name, reward
 * amount and guard count. getView inflates a row layout only when no recycled view is passed in,
 * caches its child views in a ViewHolder kept as the view's tag, then colors and fills them from
 * the entry at that position. The list is held by reference and may be null, in which case the
 * adapter reports no rows.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.List;

/**
 * Guard List
 */
public class NoteGuardItemListAdapter extends BaseAdapter {
    /**
     * May be null, and getCount then reports zero rows.
     */
    private List<Entity> list;
    private Context mContext;
    private LayoutInflater mInflater = null;

    /**
     * Constructor
     */
    public NoteGuardItemListAdapter(List<Entity> list, Context context) {
        this.list = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list is passed straight to List.get, which throws.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_art_guardlist, null, false);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.rank_tv = (TextView) convertView.findViewById(R.id.rank_tv);
            mViewHolder.guardimg = (CircleImageView) convertView.findViewById(R.id.guardimg);
            mViewHolder.rank_name_tv = (TextView) convertView.findViewById(R.id.rank_name_tv);
            mViewHolder.reward_num_tv = (TextView) convertView.findViewById(R.id.reward_num_tv);
            mViewHolder.reward_times_tv = (TextView) convertView.findViewById(R.id.reward_times_tv);
            mViewHolder.divider = convertView.findViewById(R.id.divider);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(mViewHolder);
        }
        ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
        // Rows are filled only for Protectors entries; any other entry falls through to the null
        // return below.
        if (list.get(position) instanceof ArticleInfoBo.Protectors) {
            ArticleInfoBo.Protectors guardUsers = (ArticleInfoBo.Protectors) list.get(position);
            // 黑白模式颜色适配判断
            mViewHolder.rank_tv.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            mViewHolder.reward_num_tv.setTextColor(StyleUtils.getColorOnMode(mContext, R.color.color_ff9343));
            mViewHolder.reward_times_tv.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            mViewHolder.divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
            // list顺序与等级相同
            mViewHolder.rank_tv.setText(String.valueOf(position + 1));
            AvatarImageUtils.showNoteContentAvatar(mContext, mViewHolder.guardimg, guardUsers.getUserId(), null);
            mViewHolder.rank_name_tv.setText(guardUsers.getUserName());
            // Scales the amount by 100 and rounds, e.g. 2.5 becomes 250 and 1.234 becomes 123.
            int rewardAmount = (int) Math.round(guardUsers.getOrderAmount() * 100);
            mViewHolder.reward_num_tv.setText(mContext.getString(R.string.reward_amount, rewardAmount));
            mViewHolder.reward_times_tv.setText(mContext.getString(R.string.guard_count, guardUsers.getProtectCount()));
            return convertView;
        }
        return null;
    }

    /**
     * Holder
     */
    class ViewHolder {
        TextView rank_tv;
        CircleImageView guardimg;
        TextView rank_name_tv;
        TextView reward_num_tv;
        TextView reward_times_tv;
        View divider;
    }
}
