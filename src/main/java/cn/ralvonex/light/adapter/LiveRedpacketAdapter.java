/*
 * Fills a list with red-packet records. Each row shows the receiving user's avatar and name and
 * the amount received, printed with two decimals and a unit picked by the record's settle type.
 * The list given to the constructor is kept as is, not copied, and every entry must be a
 * LiveRedpacket because getView casts to that type.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.text.DecimalFormat;
import java.util.List;

public class LiveRedpacketAdapter extends BaseAdapter {

    private Context mContext;
    private List<Entity> mRedpackets;

    private DecimalFormat mDecimalFormat;

    public LiveRedpacketAdapter(Context context, List<Entity> redpackets) {
        // The pattern "0.00" always prints exactly two decimal places: 5 becomes "5.00" and 1.234
        // becomes "1.23".
        mDecimalFormat = new DecimalFormat("0.00");

        mContext = context;
        mRedpackets = redpackets;
    }

    @Override
    public int getCount() {
        return mRedpackets.size();
    }

    @Override
    public Object getItem(int position) {
        return mRedpackets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveRedpacket redpacket = (LiveRedpacket) mRedpackets.get(position);

        // A new row is inflated only when the list has no old row to reuse. No holder is kept, so
        // the three child views are looked up again on every call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.live_redpacket_list_item, null);
        }

        CircleAvatarImageView userAvatar = (CircleAvatarImageView) convertView.findViewById(R.id.user_avatar);
        TextView userNameTv = (TextView) convertView.findViewById(R.id.redpacket_username);
        TextView priceTv = (TextView) convertView.findViewById(R.id.redpacket_price);

        AvatarImageUtils.showBigAvatar(mContext, userAvatar, redpacket.getGetUserId());

        userNameTv.setText(redpacket.getGetUserName());

        String price = mDecimalFormat.format(redpacket.getGetAmount());
        int unitId;
        // Settle type 3 picks the diamond unit, and every other value gets the other currency
        // unit. For example, an amount of 12.5 with type 3 shows as "12.50" followed by the
        // diamond unit string.
        if (redpacket.getSettleType() == 3) {
            // 钻石
            unitId = R.string.diamond_unit;
        } else {
            // 天涯币
            unitId = R.string.tyb_unit;
        }
        price += mContext.getString(unitId);

        priceTv.setText(price);
        return convertView;
    }
}
