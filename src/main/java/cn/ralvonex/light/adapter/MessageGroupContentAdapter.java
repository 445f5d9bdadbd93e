/*
 * Supplies MessageGroupContentItemView rows for a list of entities, reusing a recycled item view
 * when one is given. Every bind first passes the stored user, then binds the entity with the
 * shared listener if it is a MessageGroupContentBo.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageGroupContentBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.view.MessageGroupContentItemView;

/**
 * The messages of one group (public) conversation. Each row is a MessageGroupContentItemView bound
 * to a MessageGroupContentBo; pay and reload requests go to the listener.
 */
public class MessageGroupContentAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Entity> mList;
    private final MessageGroupContentItemView.MessageOptionListener mListener;
    private User mUser;

    public MessageGroupContentAdapter(Context context, List<Entity> list,
                                      MessageGroupContentItemView.MessageOptionListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * The logged-in user, whose cookie the rows use to load pictures.
     */
    public void setUser(User user) {
        // Only stored here; since this does not call notifyDataSetChanged, rows already on screen
        // get the new user when they are next bound.
        mUser = user;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
        MessageGroupContentItemView view;
        if (convertView instanceof MessageGroupContentItemView) {
            view = (MessageGroupContentItemView) convertView;
        } else {
            view = new MessageGroupContentItemView(mContext);
        }
        // Set on every bind so a reused view never keeps an earlier user.
        view.setUser(mUser);
        Entity entity = mList.get(position);
        if (entity instanceof MessageGroupContentBo) {
            view.bindView((MessageGroupContentBo) entity, mListener);
        }
        return view;
    }
}
