/*
 * Lists the users who joined a reward, and each row shows an avatar, a user name and a join time.
 * getView recycles rows through an ItemHolder, fills whichever fields are present, then recolors
 * the text through onNightModeChanged on every bind. The join time arrives as a string of
 * milliseconds: stampToDate formats it, and DateUtils turns the result into the string that is
 * shown.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.JoinRewardBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JoinRewardUserAdapter extends BaseAdapter {

    private Context mContext;

    private List<JoinRewardBo> mList;
    /**
     * May be null, in which case no avatar is loaded.
     */
    private AvatarAdapterHelper avatarAdapterHelper;

    public JoinRewardUserAdapter(Context context, List<JoinRewardBo> list, AvatarAdapterHelper avatarAdapterHelper) {

        mContext = context;
        mList = list;
        this.avatarAdapterHelper = avatarAdapterHelper;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView assume the list is non-null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder itemHolder = null;

        if (convertView == null) {
            itemHolder = new ItemHolder();
            view = View.inflate(mContext, R.layout.join_reward_item_layout, null);
            itemHolder.circleAvatarImageView = (CircleAvatarImageView) view.findViewById(R.id.head_icon);
            itemHolder.userName = (TextView) view.findViewById(R.id.user_name);
            itemHolder.createTime = (TextView) view.findViewById(R.id.time);

            view.setTag(itemHolder);

        } else {
            view = convertView;
            itemHolder = (ItemHolder) view.getTag();

        }

        JoinRewardBo joinRewardBo = mList.get(position);
        if (joinRewardBo != null) {

            // The views are written only when a value exists, so an empty name or time leaves the
            // recycled row's previous text in place.
            if (!TextUtils.isEmpty(joinRewardBo.getUserName())) {
                itemHolder.userName.setText(joinRewardBo.getUserName());
            }

            if (!TextUtils.isEmpty(joinRewardBo.getCreateTime())) {
                // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" and then parsed again by
                // DateUtils.parseDate; if that gives null, the row shows "-".
                Date date = DateUtils.parseDate(stampToDate(joinRewardBo.getCreateTime()));
                itemHolder.createTime.setText(date == null ? "-" : DateUtils.getCustomizedDateString(date));
            }

            int userId = joinRewardBo.getUserID();

            // A userId of 0 is treated as absent and no avatar is requested.
            if (avatarAdapterHelper != null && userId != 0) {
                avatarAdapterHelper.showAvatar(itemHolder.circleAvatarImageView, userId);
            }
        }
        // Runs even for a null entry, so text colors always match the current mode.
        onNightModeChanged(itemHolder);
        return view;
    }

    private void onNightModeChanged(ItemHolder itemHolder) {

        itemHolder.userName.setTextColor(StyleUtils.getColorOnMode(mContext, R.color.color_000000));

        itemHolder.createTime.setTextColor(StyleUtils.getColorOnMode(mContext, R.color.color_aaaaaa));
    }

    static class ItemHolder {

        private CircleAvatarImageView circleAvatarImageView;

        private TextView userName;

        private TextView createTime;
    }

    /**
     * Reads s as epoch milliseconds and formats it in the default time zone. With UTC, "0" gives
     * "1970-01-01 00:00:00" and "86400000" gives "1970-01-02 00:00:00". A non-numeric string
     * throws NumberFormatException.
     */
    private String stampToDate(String s) {

        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

}
