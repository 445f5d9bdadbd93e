/*
 * Supplies ranking cards to an infinite pager. Each LiveTwoRankingBo in mList shows either its
 * anchor ranking or its richer ranking, with a title, a description and up to three avatars.
 * getView reuses a passed-in view through a ViewHolder kept in its tag and restyles it on every
 * call. notifyDataSetChanged and getItemPosition share mClildCount, so that after a data change
 * the pager is told to drop and rebuild its current pages. Clicks on a card are forwarded to
 * OnViewClickListener with that card's position.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRankingBo;
import cn.ralvonex.light.module.OnClickNoDoubleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.InfinitePagerAdapter;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.List;

public class RankAutoScrollAdapter extends InfinitePagerAdapter {
    private static final String TAG = "RankAutoScrollAdapter";
    private final Context mContext;
    private final List<Entity> mList;
    private OnViewClickListener mListener;
    /**
     * Number of getItemPosition calls still to be answered with POSITION_NONE;
     * notifyDataSetChanged sets it from getCount() and each such call counts it down to zero.
     */
    private int mClildCount;

    public RankAutoScrollAdapter(Context context, List<Entity> list, OnViewClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    public interface OnViewClickListener {
        void onViewClick(int position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create that page. Example: if getCount()
        // returned 3 at the last notify, the next three calls return POSITION_NONE and later calls
        // defer to the superclass.
        if (mClildCount > 0) {
            mClildCount--;
            return PagerAdapter.POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        // A null convertView gets a fresh layout and ViewHolder; a reused view gets its holder
        // back from the tag, which skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root the inflater attaches nothing, and the layout's own root layout
            // params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_anchor_ranking, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.icon_first = (CircleImageView) convertView.findViewById(R.id.icon_first);
            viewHolder.icon_second = (CircleImageView) convertView.findViewById(R.id.icon_second);
            viewHolder.icon_third = (CircleImageView) convertView.findViewById(R.id.icon_third);
            viewHolder.layoutView = convertView.findViewById(R.id.layout_ranking);
            viewHolder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Colors are set on every call, including for reused views, so each card follows the
        // current StyleUtils values.
        viewHolder.layoutView.setBackgroundColor(StyleUtils.getLiveRankingBg(mContext));
        viewHolder.lineView.setBackgroundColor(StyleUtils.getLiveRoomBg(mContext));
        viewHolder.title.setTextColor(StyleUtils.getLiveRankingTitleColor(mContext));
        viewHolder.desc.setTextColor(StyleUtils.getLiveRankingDescColor(mContext));
        // Entries that are not LiveTwoRankingBo, or that have neither flag set, leave the text and
        // avatars as they were on a reused view.
        Entity entity = mList.get(position);
        if (entity instanceof LiveTwoRankingBo) {
            LiveTwoRankingBo liveTwoRankingBo = (LiveTwoRankingBo) entity;
            // The anchor flag is checked first, so an entry with both flags set shows the anchor
            // ranking.
            if (liveTwoRankingBo.getIsAnchorRanking()) {
                viewHolder.title.setText(mContext.getString(R.string.live_anchor_ranking));
                viewHolder.desc.setText(mContext.getString(R.string.live_anchor_dashang_ranking));
                // A null slot leaves its image view untouched; each avatar is loaded by the ranked
                // user's id.
                if (liveTwoRankingBo.getAnchorFirst() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_first, liveTwoRankingBo.getAnchorFirst().getUserId());
                }
                if (liveTwoRankingBo.getAnchorSecond() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_second, liveTwoRankingBo.getAnchorSecond().getUserId());
                }
                if (liveTwoRankingBo.getAnchorThird() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_third, liveTwoRankingBo.getAnchorThird().getUserId());
                }
            } else if (liveTwoRankingBo.getIsRicherRanking()) {
                viewHolder.title.setText(mContext.getString(R.string.live_richer_ranking));
                viewHolder.desc.setText(mContext.getString(R.string.live_richer_dashang_ranking));
                if (liveTwoRankingBo.getRicherFirst() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_first, liveTwoRankingBo.getRicherFirst().getUserId());
                }
                if (liveTwoRankingBo.getRicherSecond() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_second, liveTwoRankingBo.getRicherSecond().getUserId());
                }
                if (liveTwoRankingBo.getRicherThird() != null) {
                    AvatarImageUtils.showAvatar(mContext, viewHolder.icon_third, liveTwoRankingBo.getRicherThird().getUserId());
                }
            }
        }

        // A new listener is set on each call, so the callback reports the position this view was
        // last bound to.
        convertView.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onClickNoDouble(View v) {
                mListener.onViewClick(position);
            }
        });

        return convertView;
    }


    static class ViewHolder {
        TextView title;
        TextView desc;
        CircleImageView icon_first;
        CircleImageView icon_second;
        CircleImageView icon_third;
        View layoutView;
        View lineView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the current page count before notifying, so the getItemPosition calls that
        // follow return POSITION_NONE for that many pages.
        mClildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * Holds two alternative top-three rankings, anchor and richer, with a flag for each. getView
     * shows the anchor set when its flag is true, otherwise the richer set when that flag is true.
     * Both flags start false.
     */
    public static class LiveTwoRankingBo extends Entity {
        private LiveRankingBo anchorFirst;

        private LiveRankingBo anchorSecond;

        private LiveRankingBo anchorThird;

        private boolean isAnchorRanking = false;

        private LiveRankingBo richerFirst;

        private LiveRankingBo richerSecond;

        private LiveRankingBo richerThird;

        private boolean isRicherRanking = false;

        public LiveRankingBo getAnchorFirst() {
            return anchorFirst;
        }

        public LiveRankingBo getAnchorSecond() {
            return anchorSecond;
        }

        public LiveRankingBo getAnchorThird() {
            return anchorThird;
        }

        public boolean getIsAnchorRanking() {
            return isAnchorRanking;
        }

        public boolean getIsRicherRanking() {
            return isRicherRanking;
        }

        public LiveRankingBo getRicherFirst() {
            return richerFirst;
        }

        public LiveRankingBo getRicherSecond() {
            return richerSecond;
        }

        public LiveRankingBo getRicherThird() {
            return richerThird;
        }

        public void setAnchorFirst(LiveRankingBo anchorFirst) {
            this.anchorFirst = anchorFirst;
        }

        public void setAnchorSecond(LiveRankingBo anchorSecond) {
            this.anchorSecond = anchorSecond;
        }

        public void setAnchorThird(LiveRankingBo anchorThird) {
            this.anchorThird = anchorThird;
        }

        public void setIsAnchorRanking(boolean value) {
            this.isAnchorRanking = value;
        }

        public void setIsRicherRanking(boolean value) {
            this.isRicherRanking = value;
        }

        public void setRicherFirst(LiveRankingBo richerFirst) {
            this.richerFirst = richerFirst;
        }

        public void setRicherSecond(LiveRankingBo richerSecond) {
            this.richerSecond = richerSecond;
        }

        public void setRicherThird(LiveRankingBo richerThird) {
            this.richerThird = richerThird;
        }

    }
}
