/*
 * Binds the author area of a feed item: an avatar looked up by user id, the user name, the post
 * time and a divider line. Colours and the divider background come from StyleUtils on every bind,
 * and the row is tagged with its FeedHeader item.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.vision.adapter.bo.FeedHeader;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.Date;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 头像用户名等等 用户信息区域
 */

public class FeedHeaderViewBinder extends ItemViewBinder<FeedHeader, FeedHeaderViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_visionfeed_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedHeader item) {
        holder.itemView.setTag(item);

        // The avatar is requested by user id through AvatarImageUtils rather than from a URL on
        // the item.
        AvatarImageUtils.showAvatar(holder.avatarIv.getContext(), holder.avatarIv, item.getUserId());
        holder.usernameTv.setText(item.getUserName());
        holder.usernameTv.setTextColor(holder.usernameTv.getContext().getResources().getColor(StyleUtils.getMainColorRes(holder.usernameTv.getContext())));
        Date time = item.getPostTime();
        // A missing post time shows "-"; otherwise the date is formatted by
        // TimeUtil.parseNatureTime.
        holder.timeTv.setText(time == null ? "-" : TimeUtil.parseNatureTime(time));

        // The divider background is the list-divider resource StyleUtils picks for the current
        // context.
        holder.divider.setBackgroundResource(StyleUtils.getListDivRes(holder.divider.getContext()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView usernameTv;
        private final ImageView avatarIv;
        private final TextView timeTv;
        private final View divider;

        public ViewHolder(View view) {
            super(view);
            avatarIv = (ImageView) view.findViewById(R.id.useravatar_iv);
            usernameTv = (TextView) view.findViewById(R.id.username_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            divider = view.findViewById(R.id.divider);
        }
    }
}
