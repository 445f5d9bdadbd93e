package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.ralvonex.bo.FriendEntity;

/**
 * The friends two users have in common (CommonFriendsListActivity): one row with the friend's name
 * per FriendEntity; getItem returns the entity that a tap opens.
 */
public class FriendsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List mFriends;

    public FriendsAdapter(Context context, List friends) {
        mContext = context;
        mFriends = friends;
    }

    @Override
    public int getCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent,
                    false);
        }
        Object item = mFriends.get(position);
        textView.setText(item instanceof FriendEntity ? ((FriendEntity) item).getName() : String.valueOf(item));
        return textView;
    }
}
