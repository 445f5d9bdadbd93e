/*
 * Shows avatars for at most the first 14 entries of a rewarder list, one image per cell. Each cell
 * starts with the default avatar and then asks the shared AvatarAdapterHelper to show that
 * rewarder's picture.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RewarderBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

/**
 * @see 前14位打赏者的头像列表
 */
public class RewarderListAdapter extends BaseAdapter {

    private final Context mContext;

    private List<Entity> mRewarderList;

    private AvatarAdapterHelper mAvatarAdapterHelper;

    public RewarderListAdapter(Context mContext, List<Entity> list) {
        this.mContext = mContext;
        this.mRewarderList = list;
    }

    @Override
    public int getCount() {
        // Caps the count at 14, so 20 rewarders give 14 cells and 5 give 5; the list must not be
        // null here.
        return mRewarderList.size() <= 14 ? mRewarderList.size() : 14;
    }

    @Override
    public Object getItem(int position) {
        return mRewarderList == null ? null : mRewarderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is used, so the image view is looked up on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.rewarderlist_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
        // Entries must be RewarderBo, or the cast throws.
        RewarderBo bo = (RewarderBo) mRewarderList.get(position);
        if (mAvatarAdapterHelper == null) {
            mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
        }
        // The default avatar is set first so a recycled cell doesn't show the previous rewarder
        // until showAvatar sets the new one.
        imageView.setImageResource(R.drawable.useravatar);
        mAvatarAdapterHelper.showAvatar(imageView, bo.getDoUserId());
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return convertView;
    }

}
