/*
 * Builds the reward ranking list. The entry at position 0 gets a large header layout with name,
 * price, avatar and level badge, and every later entry gets a compact row with a medal or a rank
 * number. Entries must implement LiveRewardRankingListInterface. The list starts empty and setList
 * swaps in a whole new list. Prices are shortened by WidgetUtils.getWan and placed in a localized
 * string, and the figure itself is drawn in its own color and text size. getView inflates a fresh
 * view on every call and ignores convertView, so a header view can never be reused as an ordinary
 * row, or the reverse.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.UserRankLevelView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LiveRewardRankingListAdapter extends BaseAdapter {
    private Activity mAct;
    private ArrayList<Entity> list = null;
    private ImageLoader mImageLoader;
    /**
     * This holds only two medals because rank 1 is shown by the header. Positions 1 and 2 read
     * indexes position - 1, which are 0 and 1.
     */
    private final int[] drawableResId = new int[]{R.drawable.reward_rank2, R.drawable.reward_rank3};

    public LiveRewardRankingListAdapter(Activity context) {
        this.mAct = context;
        this.list = new ArrayList<Entity>();
        mImageLoader = ImageLoader.getInstance();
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

    public void setList(ArrayList<Entity> list) {
        // Replaces the list reference without copying it and without refreshing. The caller must
        // call notifyDataSetChanged for the change to show.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveRewardRankingListInterface item = (LiveRewardRankingListInterface) list.get(position);
        View contentView = null;
        // The first entry, the top earner, gets the header layout instead of a normal row.
        if (position == 0) {
            contentView = LayoutInflater.from(mAct).inflate(R.layout.ranklistheader, null, false);
            WidgetUtils.setTextForTextView(null, contentView, R.id.text1, item.getAnchorName());
            TextView tView = (TextView) contentView.findViewById(R.id.text2);
            String priceText = WidgetUtils.getWan(mAct, item.getPrice());
            String all = mAct.getString(R.string.live_reward_price_str, priceText);
            // The header passes an extra true flag that the normal row call leaves out. Apart from
            // that, both calls style the price figure with the same color and size resources.
            WidgetUtils.setTextInDeffrientColorsAndTextSize(mAct, new String[]{priceText}, all,
                    new int[]{R.color.reward_button_color},
                    new int[]{R.dimen.live_reward_rank_list_header_reward_textsize},
                    null, tView, true);
            ImageView imgView = ((ImageView) contentView.findViewById(R.id.img));
            AvatarImageUtils.showAvatar(mAct, imgView, item.getId());

            UserRankLevelView userRankLevelView = (UserRankLevelView) contentView.findViewById(R.id.text3);
            int userLevel = item.getLevel();
            // A level of 0 or below hides the badge with GONE, so it takes up no space.
            if (userLevel > 0) {
                userRankLevelView.setVisibility(View.VISIBLE);
                userRankLevelView.bindView(userLevel);
            } else {
                userRankLevelView.setVisibility(View.GONE);
            }
        } else {
            // A new row is inflated here every time. The holder is attached as the tag but is not
            // read back in this adapter.
            contentView = View.inflate(mAct, R.layout.listview_item_liverewardranklist, null);
            ViewHolder holder = new ViewHolder();
            holder.img = (CircleImageView) contentView.findViewById(R.id.img);
            holder.metal = (ImageView) contentView.findViewById(R.id.metal);
            holder.order = (TextView) contentView.findViewById(R.id.text1);
            holder.name = (TextView) contentView.findViewById(R.id.text2);
            holder.price = (TextView) contentView.findViewById(R.id.text3);
            holder.genderImg = (ImageView) contentView.findViewById(R.id.gender_img);
            holder.level = (UserRankLevelView) contentView.findViewById(R.id.text4);
            contentView.setTag(holder);
            // Positions 1 and 2 show the second and third medals and hide the number. From
            // position 3 onward the number shown is position + 1, so position 3 displays "4".
            if (position < 3) {
                holder.metal.setVisibility(View.VISIBLE);
                holder.metal.setImageResource(drawableResId[position - 1]);
                holder.order.setVisibility(View.GONE);
            } else {
                holder.metal.setVisibility(View.GONE);
                holder.order.setVisibility(View.VISIBLE);
                holder.order.setText(String.valueOf(position + 1));
            }
            AvatarImageUtils.showAvatar(mAct, holder.img, item.getId());
            holder.name.setText(item.getAnchorName());
            String priceText = WidgetUtils.getWan(mAct, item.getPrice());
            String rewardStr = mAct.getString(R.string.live_ranking_list_item_reward_postfix, priceText);
            WidgetUtils.setTextInDeffrientColorsAndTextSize(mAct, new String[]{String.valueOf(priceText)}, rewardStr,
                    new int[]{R.color.reward_button_color},
                    new int[]{R.dimen.live_reward_rank_list_header_reward_textsize},
                    null, holder.price);
            // The background and name color are set on every row, so each row looks the same
            // whatever its layout's defaults are.
            contentView.setBackgroundResource(R.drawable.listitem_bg);
            holder.name.setTextColor(mAct.getResources().getColor(R.color.black));

            int userLevel = item.getLevel();
            if (userLevel > 0) {
                holder.level.setVisibility(View.VISIBLE);
                holder.level.bindView(userLevel);
            } else {
                holder.level.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    /**
     * Holds the child views of a normal ranking row and is attached to that row as its tag.
     */
    class ViewHolder {
        public CircleImageView img;
        public TextView order;
        public ImageView metal;
        public TextView name;
        public TextView price;
        public ImageView genderImg;
        public UserRankLevelView level;
    }
}
