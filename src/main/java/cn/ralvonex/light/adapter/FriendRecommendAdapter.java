/*
 * Shows recommended users as rows of avatar, name and a follow icon whose image reflects each
 * user's selected flag. Rows are inflated once and reused through a ViewHolder. getView resets the
 * avatar to the placeholder before asking the helper to load the real one, so a recycled row
 * starts from the placeholder instead of the previous user's image. The adapter only reads
 * isSelected, so toggling it and refreshing the list is left to whoever owns the data.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.PopularUser;
import cn.ralvonex.twitter.view.AvatarImageView;

import java.util.List;

public class FriendRecommendAdapter extends BaseAdapter {
    private final Context context;
    private final List<PopularUser> data;
    private final AvatarAdapterHelper mAvatarAdapterHelper;

    public FriendRecommendAdapter(Context context, List<PopularUser> data) {
        this.context = context;
        this.data = data;
        mAvatarAdapterHelper = new AvatarAdapterHelper(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows and getItem returns null, while getView reads data directly
        // and so is only reached when the count is positive.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_recommend_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.follow = (ImageView) convertView.findViewById(R.id.follow);
            holder.picture = (AvatarImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PopularUser popularUser = data.get(position);
        holder.picture.setImageResource(R.drawable.useravatar);
        // The row's user id and name are stored on the AvatarImageView itself as well as being
        // used for loading.
        holder.picture.setUserId(popularUser.getId());
        holder.picture.setUserName(popularUser.getName());
        holder.picture.setVisibility(View.VISIBLE);
        if (mAvatarAdapterHelper != null) {
            mAvatarAdapterHelper.showAvatar(holder.picture, popularUser.getId());
        }
        holder.name.setText(popularUser.getName());
        holder.name.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        // The follow icon is chosen anew on every bind, so a recycled row never keeps the previous
        // user's state.
        if (popularUser.isSelected()) {
            holder.follow.setImageResource(R.drawable.recommend_follow_selected);
        } else {
            holder.follow.setImageResource(R.drawable.recommend_follow_unselected);
        }
        // The background is set on every bind so recycled rows pick up the current style.
        convertView.setBackgroundResource(StyleUtils.getMicrobbsItemBg(context));
        return convertView;
    }

    static class ViewHolder {
        public AvatarImageView picture;
        public TextView name;
        public ImageView follow;
    }
}
