/*
 * Fills the sight ranking list. It has four modes, chosen through setListType. The two anchor
 * modes share a row layout with a follow button and a live badge. The two rewarder modes share
 * another layout with a level badge. Rows are reused through a holder stored as the view's tag,
 * and one holder class serves both layouts. In the top three positions a medal replaces the rank
 * number. Follow state is kept on the list items themselves: payAttetionToAll and the two
 * setItemAttention overloads change it in place and refresh only when something changed. Follow
 * button clicks are passed on to the listener set by the host.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.ui.LiveSightListActivity;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.UserRankLevelView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LiveSightListAdapter extends BaseAdapter {
    private Activity mAct;
    private ArrayList<Entity> list = null;
    private View.OnClickListener attensionBtnListener;
    private ImageLoader mImageLoader;
    /**
     * Indexed directly by position, so positions 0, 1 and 2 get the first, second and third medal.
     */
    private final int[] drawableResId = new int[]{R.drawable.reward_rank1, R.drawable.reward_rank2,
            R.drawable.reward_rank3};
    /**
     * Must be set before the first getView call, because a switch on a null enum value throws
     * NullPointerException.
     */
    private LiveSightListActivity.SightList listType;
    private int loginId;

    public LiveSightListAdapter(Activity context) {
        this.mAct = context;
        this.list = new ArrayList<Entity>();
        mImageLoader = ImageLoader.getInstance();
        // Read once, in the constructor. An entry with this id hides its follow button, and
        // payAttetionToAll skips it.
        loginId = WidgetUtils.getLoginId(context);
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

    /**
     * Replaces the list reference without copying it and without refreshing. The caller must call
     * notifyDataSetChanged for the change to show.
     */
    public void setList(ArrayList<Entity> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        // ANCHOR_WEEK falls through to ANCHOR_TOTAL and REWARDER_WEEK falls through to
        // REWARDER_TOTAL, so each pair of modes uses the same row builder.
        switch (listType) {
            case ANCHOR_WEEK:
                /**
                 * 主播本周
                 */
            case ANCHOR_TOTAL:
                /**
                 * 主播总榜
                 */
                result = getAnchorView(position, convertView);
                break;
            case REWARDER_WEEK:
                /**
                 * 用户本周榜
                 */
            case REWARDER_TOTAL:
                /**
                 * 用户总榜
                 */
                result = getRewarderView(position, convertView);
                break;
        }
        // The background is set here after either builder runs, so both row kinds get the same
        // list item background.
        result.setBackgroundResource(R.drawable.listitem_bg);
        return result;
    }

    private View getAnchorView(int position, View convertView) {
        AnchorViewHolder holder = null;
        View contentView;
        // A layout is inflated and its views looked up only for a new row. A reused row gives back
        // its holder from the tag, so no lookups are repeated.
        if (convertView == null) {
            contentView = View.inflate(mAct, R.layout.listview_item_livesight_anchor, null);
            holder = new AnchorViewHolder();
            holder.img = (CircleImageView) contentView.findViewById(R.id.img);
            holder.metal = (ImageView) contentView.findViewById(R.id.metal);
            holder.order = (TextView) contentView.findViewById(R.id.text1);
            holder.name = (TextView) contentView.findViewById(R.id.text2);
            holder.price = (TextView) contentView.findViewById(R.id.text3);
            holder.attention = (Button) contentView.findViewById(R.id.btn_attention);
            holder.liveIcon = (ImageView) contentView.findViewById(R.id.live_icon);
            contentView.setTag(holder);
        } else {
            holder = (AnchorViewHolder) convertView.getTag();
            contentView = convertView;
        }
        // In positions 0 to 2 the medal replaces the number. Later rows show position + 1, so
        // position 5 displays "6".
        if (position < 3) {
            holder.metal.setVisibility(View.VISIBLE);
            holder.metal.setImageResource(drawableResId[position]);
            holder.order.setVisibility(View.GONE);
        } else {
            holder.metal.setVisibility(View.GONE);
            holder.order.setVisibility(View.VISIBLE);
            holder.order.setText(String.valueOf(position + 1));
        }
        LiveRewardRankingListInterface item = (LiveRewardRankingListInterface) list.get(position);
        AvatarImageUtils.showAvatar(mAct, holder.img, item.getId());
        holder.name.setText(item.getAnchorName());
        String priceText = WidgetUtils.getWan(mAct, item.getPrice());
        String rewardStr = mAct.getString(R.string.live_sight_listview_item_price_prefix, priceText);

        holder.name.setTextColor(mAct.getResources().getColor(R.color.black));

        // The logged-in user cannot follow themselves, so their own row hides the button.
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        if (item.getId() == loginId) {
            holder.attention.setVisibility(View.INVISIBLE);
        } else {
            holder.attention.setVisibility(View.VISIBLE);
            // All three properties depend on the same flag. A followed entry shows the followed
            // label in gray on an outlined shape, and an unfollowed one shows the follow label in
            // white on blue. Each must be set on every bind, or a reused row would keep the
            // previous entry's look.
            holder.attention.setText(item.isPaidAttention() ? R.string.live_pop_window_followed : R.string.follows);
            // The entry is stored as the button's tag so that the listener receiving the button
            // can tell which ranking item was tapped.
            holder.attention.setTag(item);
            holder.attention.setBackgroundResource(item.isPaidAttention() ? R.drawable.bg_gray_round_rect_storke_shape
                    : R.drawable.bg_blue_corners);
            holder.attention.setTextColor(mAct.getResources().getColor(
                    item.isPaidAttention() ? R.color.color_aaaaaa : R.color.white));
        }
        holder.liveIcon.setVisibility(item.isLiving() ? View.VISIBLE : View.GONE);
        WidgetUtils.setTextInDeffrientColorsAndTextSize(mAct, new String[]{priceText}, rewardStr,
                new int[]{R.color.reward_button_color},
                new int[]{R.dimen.live_livesight_list_header_reward_textsize},
                null, holder.price);
        // A new wrapper is attached on every bind. It reads attensionBtnListener at click time, so
        // a listener set after the rows were built still gets clicks, and a click with no listener
        // does nothing.
        holder.attention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (attensionBtnListener != null) {
                    attensionBtnListener.onClick(v);
                }
            }
        });
        return contentView;
    }

    /**
     * Builds rewarder rows with the same holder class. The attention and liveIcon fields stay null
     * here, because this layout uses the level badge instead.
     */
    private View getRewarderView(int position, View convertView) {
        AnchorViewHolder holder = null;
        View contentView;
        if (convertView == null) {
            contentView = View.inflate(mAct, R.layout.listview_item_livesight_rewarder, null);
            holder = new AnchorViewHolder();
            holder.img = (CircleImageView) contentView.findViewById(R.id.img);
            holder.metal = (ImageView) contentView.findViewById(R.id.metal);
            holder.order = (TextView) contentView.findViewById(R.id.text1);
            holder.name = (TextView) contentView.findViewById(R.id.text2);
            holder.price = (TextView) contentView.findViewById(R.id.text3);

            holder.level = (UserRankLevelView) contentView.findViewById(R.id.text4);
            contentView.setTag(holder);
        } else {
            holder = (AnchorViewHolder) convertView.getTag();
            contentView = convertView;
        }
        if (position < 3) {
            holder.metal.setVisibility(View.VISIBLE);
            holder.metal.setImageResource(drawableResId[position]);
            holder.order.setVisibility(View.GONE);
        } else {
            holder.metal.setVisibility(View.GONE);
            holder.order.setVisibility(View.VISIBLE);
            holder.order.setText(String.valueOf(position + 1));
        }
        LiveRewardRankingListInterface item = (LiveRewardRankingListInterface) list.get(position);
        AvatarImageUtils.showAvatar(mAct, holder.img, item.getId());
        holder.name.setText(item.getAnchorName());
        String priceText = WidgetUtils.getWan(mAct, item.getPrice());
        // The rewarder row uses a different format string from the anchor row. The price figure is
        // styled with the same color and size.
        String rewardStr = mAct.getString(R.string.live_ranking_list_item_reward_postfix, priceText);

        WidgetUtils.setTextInDeffrientColorsAndTextSize(mAct, new String[]{priceText}, rewardStr,
                new int[]{R.color.reward_button_color},
                new int[]{R.dimen.live_livesight_list_header_reward_textsize},
                null, holder.price);
        holder.name.setTextColor(mAct.getResources().getColor(R.color.black));
        int level = item.getLevel();
        // Levels below 1 hide the badge. Any positive level is passed to bindView.
        if (level < 1) {
            holder.level.setVisibility(View.GONE);
        } else {
            holder.level.setVisibility(View.VISIBLE);
            holder.level.bindView(level);
        }
        return contentView;
    }

    class AnchorViewHolder {
        public CircleImageView img;
        public TextView order;
        public ImageView metal;
        public TextView name;
        public TextView price;
        public Button attention;
        public UserRankLevelView level;
        public ImageView liveIcon;
    }

    /**
     * 全部关注
     */
    public ArrayList<LiveRewardRankingListInterface> payAttetionToAll() {
        // Marks as followed every entry that is not yet followed and is not the logged-in user,
        // and returns exactly those entries. For example, with three entries where one is already
        // followed and one is the user, the result holds one entry.
        ArrayList<LiveRewardRankingListInterface> ids = new ArrayList<LiveRewardRankingListInterface>();
        for (Entity e : list) {
            LiveRewardRankingListInterface l = (LiveRewardRankingListInterface) e;

            if (!l.isPaidAttention() && l.getId() != loginId) {
                ids.add(l);
                l.setPaidAttention(true);
            }
        }
        // Refreshes only when at least one flag changed, so calling this twice in a row redraws
        // only once.
        if (ids.size() > 0) {
            notifyDataSetChanged();
        }
        return ids;
    }

    /**
     * Kept and called later by the wrapper that each follow button gets during binding. Null is
     * allowed and turns clicks into no-ops.
     */
    public void setAttensionBtnListener(View.OnClickListener attensionBtnListener) {
        this.attensionBtnListener = attensionBtnListener;
    }

    public void setItemAttention(AnchorRoomBaseInfo anchorRoomBaseInfo) {
        // Takes the room's live data, which must be a LiveRoomBo, and matches its anchor id
        // against the entries' ids.
        LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoomBaseInfo.getLiveRoomBo();
        boolean isChanged = false;
        for (Entity e : list) {
            LiveRewardRankingListInterface l = (LiveRewardRankingListInterface) e;
            // Stops at the first entry with a matching id whose flag differs from the new state.
            // An entry that already matches causes no change and no refresh.
            if (l.getId() == liveRoomBo.getAnchorId() && l.isPaidAttention() != anchorRoomBaseInfo.isAttention()) {
                l.setPaidAttention(anchorRoomBaseInfo.isAttention());
                isChanged = true;
                break;
            }
        }
        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    public void setItemAttention(LiveRewardRankingListInterface changedRankList) {
        boolean isChanged = false;
        for (Entity e : list) {
            LiveRewardRankingListInterface l = (LiveRewardRankingListInterface) e;
            // Same matching as the room-based overload, but the id and follow state come from an
            // updated ranking item, such as one changed on another screen.
            if (l.getId() == changedRankList.getId() && l.isPaidAttention() != changedRankList.isPaidAttention()) {
                l.setPaidAttention(changedRankList.isPaidAttention());
                isChanged = true;
                break;
            }
        }
        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    public void setListType(LiveSightListActivity.SightList listType) {
        // Only stores the mode. The next getView call uses it to pick the row builder, and nothing
        // is refreshed here.
        this.listType = listType;
    }
}
