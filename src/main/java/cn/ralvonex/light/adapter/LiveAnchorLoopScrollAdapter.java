/*
 * Supplies pages of anchor ranking entries to an infinite pager, and each page shows an animated
 * live badge, the live content title and the anchor's avatar. getView recycles pages through a
 * ViewHolder and attaches a click listener that passes the page's entity to the
 * OnViewClickListener. notifyDataSetChanged and getItemPosition share mChildCount, so a data
 * change makes the pager drop and rebuild its current pages.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRankingBo;
import cn.ralvonex.light.module.OnClickNoDoubleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.InfinitePagerAdapter;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.List;

public class LiveAnchorLoopScrollAdapter extends InfinitePagerAdapter {

    private final Context mContext;
    private final List<Entity> mList;
    private OnViewClickListener mListener;
    /**
     * The number of upcoming getItemPosition calls that should still answer POSITION_NONE.
     */
    private int mChildCount;

    public LiveAnchorLoopScrollAdapter(Context context, List<Entity> list, final OnViewClickListener listener) {

        mContext = context;
        mList = list;
        mListener = listener;

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call after a data change uses up one unit: with a count of 3, the next three calls
        // return POSITION_NONE and later calls defer to the superclass.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.forum_item_anchor_ranking, null);
            holder.live_icon = (ImageView) view.findViewById(R.id.live_icon);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.anchor_icon = (CircleImageView) view.findViewById(R.id.icon_anthor);
            holder.divider = view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final Entity entity = mList.get(position);
        // Entries of other types leave the view's content as it was, but still receive the click
        // listener below.
        if (entity != null && entity instanceof AnchorRankingBo) {
            AnchorRankingBo rankingBo = (AnchorRankingBo) entity;
            holder.live_icon.setImageResource(R.drawable.bg_live_long_gif);
            // This cast requires bg_live_long_gif to be an animation-list drawable; the animation
            // is started on every bind.
            AnimationDrawable gifGroundAnimation = (AnimationDrawable) holder.live_icon.getDrawable();
            gifGroundAnimation.start();
            holder.title.setText(rankingBo.getliveContent());
            holder.title.setTextColor(mContext.getResources().getColor(StyleUtils.getWeekHotNoteTextColorRes(mContext)));
            AvatarImageUtils.showAvatar(mContext, holder.anchor_icon, rankingBo.getUserId());
            holder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        }

        view.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onClickNoDouble(View v) {
                // mListener must be non-null, and the entity passed may be of any type, not only
                // AnchorRankingBo.
                mListener.onViewClick(entity);
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView live_icon;
        TextView title;
        CircleImageView anchor_icon;
        View divider;

    }

    public interface OnViewClickListener {
        void onViewClick(Entity entity);
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter is set before super.notifyDataSetChanged, because that call makes the pager
        // ask getItemPosition about each of its pages.
        this.mChildCount = getCount();
        super.notifyDataSetChanged();
    }
}
