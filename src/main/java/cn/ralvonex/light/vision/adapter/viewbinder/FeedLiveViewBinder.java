/*
 * Renders a feed row that holds a title and a horizontally scrolling strip of live entries, each
 * shown as a big avatar and a user name. The binder hands the item's entity list to the row
 * holder, which stores it in a nested adapter, refreshes the strip's spacing colour and triggers a
 * full redraw. Each inner entry casts its entity to VisionFollowLiveBo and, when tapped, passes it
 * to the binder's callback. That callback is given once at construction and shared by every row
 * the binder creates.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.VisionFollowLiveBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.vision.adapter.DividerItemDecoration;
import cn.ralvonex.light.vision.adapter.bo.FeedLive;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class FeedLiveViewBinder extends ItemViewBinder<FeedLive, FeedLiveViewBinder.ViewHolder> {

    /**
     * Passed to a row's inner adapter only when that row is bound with at least one entry; if it
     * is null, taps on entries do nothing because the inner adapter checks for null at click time.
     */
    private Callback mCallback;

    public FeedLiveViewBinder(Callback callback) {
        this.mCallback = callback;
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedLive item) {
        // Bound on every call, so a null or empty list clears the entries a recycled holder shows
        // from its previous item; colours and callback are then left as they were.
        holder.setLives(item.getLiveList());
        // The callback and theme colours are applied only here, after the list has already been
        // handed over on the line above.
        if (item.getLiveList() != null && item.getLiveList().size() > 0) {
            holder.adapter.setCallback(mCallback);
            // The main colour is looked up from the current style on every bind, so a style change
            // shows on a row once it is rebound.
            holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(StyleUtils.getMainColorRes(holder.textView
                    .getContext())));
            holder.divider.setBackgroundResource(StyleUtils.getListDivRes(holder.divider.getContext()));
        }
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup viewGroup) {
        // Not attached to the parent, since the RecyclerView adds the row view itself.
        final View root = layoutInflater.inflate(R.layout.item_visionfeed_live, viewGroup, false);
        return new ViewHolder(root);
    }

    /**
     * Holds one row's title, divider and horizontal strip; the nested adapter and decoration are
     * built once per holder and reused across binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView textView;
        private View divider;

        private FeedLiveAdapter adapter;
        private DividerItemDecoration itemDecoration;

        public ViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.recyclerview);
            this.textView = itemView.findViewById(R.id.title);
            this.divider = itemView.findViewById(R.id.divider);
            // A horizontal layout manager makes the inner entries scroll sideways inside the
            // vertical feed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemDecoration = new DividerItemDecoration(itemView.getContext(), 0);
            // 设置x间隔
            itemDecoration.setWidth(ContextUtils.dip2px(itemView.getContext(), 16));
            // The decoration is added once here; adding it on each bind would stack another gap
            // every time.
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FeedLiveAdapter();
            recyclerView.setAdapter(adapter);
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show after
         * the next notify.
         */
        private void setLives(List<Entity> lives) {
            adapter.setLives(lives);

            // The spacing drawable is rebuilt from the app background colour on each call, so the
            // gaps between entries match the current background.
            itemDecoration.setDividerDrawable(new ColorDrawable(StyleUtils.getAppBackgroundColor(recyclerView.getContext())));
            // A full refresh, since the whole list may have been swapped for another.
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Adapter for the horizontal strip; its item count is 0 while no list has been set or the list
     * is null.
     */
    static class FeedLiveAdapter extends RecyclerView.Adapter<LiveViewHolder> {
        private List<Entity> lives;
        private FeedLiveViewBinder.Callback mCallback;

        @Override
        public int getItemCount() {
            return lives != null ? lives.size() : 0;
        }

        public void setCallback(FeedLiveViewBinder.Callback callback) {
            this.mCallback = callback;
        }

        public void setLives(List<Entity> lives) {
            this.lives = lives;
        }

        @Override
        public void onBindViewHolder(LiveViewHolder holder, int position) {
            // Assumes every entity in the list is a VisionFollowLiveBo; any other subtype throws a
            // ClassCastException here.
            final VisionFollowLiveBo feedLive = (VisionFollowLiveBo) lives.get(position);
            AvatarImageUtils.showBigAvatar(holder.avatarIv.getContext(), holder.avatarIv, feedLive.getUserId());
            holder.userNameTv.setText(feedLive.getUserName());
            holder.userNameTv.setTextColor(holder.userNameTv.getContext().getResources().getColor(StyleUtils.getMainColorRes(holder
                    .userNameTv.getContext())));

            // A new listener per bind captures this position's entity, so a recycled inner view
            // reports the entry it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onLiveItemClick(feedLive);
                    }
                }
            });

        }

        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_visionfeed_live, parent, false);
            return new LiveViewHolder(itemView);
        }
    }


    static class LiveViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;

        TextView userNameTv;

        public LiveViewHolder(View itemView) {
            super(itemView);
            this.avatarIv = itemView.findViewById(R.id.avatar_iv);
            this.userNameTv = itemView.findViewById(R.id.username_tv);
        }
    }


    /**
     * Receives the entity behind a tapped live entry.
     */
    public interface Callback {

        void onLiveItemClick(Entity feedLive);
    }

}
