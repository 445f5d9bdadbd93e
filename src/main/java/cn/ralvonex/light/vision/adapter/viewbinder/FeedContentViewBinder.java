/*
 * Binds the text part of a feed item: its title, an optional natural-language post time, and gift,
 * comment and share buttons. Each bind builds one click listener that switches on the clicked view
 * id and passes the item's feed entity to the matching Callback method, doing nothing when no
 * callback was supplied. Constructor flags decide whether the time line and the gift button are
 * shown.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.vision.adapter.bo.FeedContent;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 内容区域
 */

public class FeedContentViewBinder extends ItemViewBinder<FeedContent, FeedContentViewBinder.ViewHolder> {

    /**
     * The callback may be null, in which case clicks are ignored. showTime defaults to hidden and
     * showReward to visible, which is what the one-argument constructor keeps.
     */
    private Callback mCallback;
    private boolean showTime;
    private boolean showReward = true;

    public FeedContentViewBinder(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * The flag named show controls the gift button's visibility.
     */
    public FeedContentViewBinder(Callback callback, boolean showTime, boolean show) {
        this.mCallback = callback;
        this.showTime = showTime;
        this.showReward = show;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_visionfeed_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final FeedContent item) {
        holder.itemView.setTag(item);

        holder.contentTv.setText(item.getTitle());

        // The title colour follows the StyleUtils main colour and is set on every bind.
        holder.contentTv.setTextColor(holder.contentTv.getContext().getResources().getColor(StyleUtils.getMainColorRes(holder.contentTv.getContext())));

        // The listener is built per bind so it captures this bind's item. Setting it again on the
        // three buttons replaces the listener from a recycled row, so clicks always report the row
        // currently shown.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.gift_ib:
                        if (mCallback != null) {
                            mCallback.gift(item.getFeed());
                        }
                        break;
                    case R.id.comment_ib:
                        if (mCallback != null) {
                            mCallback.comment(item.getFeed());
                        }
                        break;
                    case R.id.share_ib:
                        if (mCallback != null) {
                            mCallback.share(item.getFeed());
                        }
                        break;
                }
            }
        };
        holder.gift.setOnClickListener(onClickListener);
        holder.comment.setOnClickListener(onClickListener);
        holder.share.setOnClickListener(onClickListener);

        // When parseNatureTime gives an empty or null string, the time view is made visible but
        // its text is left unchanged.
        if (showTime) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String postTime = TimeUtil.parseNatureTime(item.getTime());
            if (!TextUtils.isEmpty(postTime)) {
                holder.tvTime.setText(postTime);
            }
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        // The gift button's visibility depends only on the constructor flag, not on the item.
        holder.gift.setVisibility(showReward ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView contentTv;
        private final View gift;
        private final View comment;
        private final View share;

        private final TextView tvTime;

        public ViewHolder(View view) {
            super(view);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
            gift = view.findViewById(R.id.gift_ib);
            comment = view.findViewById(R.id.comment_ib);
            share = view.findViewById(R.id.share_ib);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Each method receives the entity from FeedContent.getFeed() for the row whose button was
     * tapped.
     */
    public interface Callback {
        void gift(Entity item);

        void comment(Entity object);

        void share(Entity item);
    }

}
