/*
 * Shows a list of entities as UserProfileReplyListItemView rows. Each new row view is stored as
 * its own tag so a recycled view can be recovered and rebound through bindView. The divider of the
 * last row is hidden.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.UserProfileReplyListItemView;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {

    private final Activity context;
    private final List<Entity> entities;

    public ReplyListAdapter(Activity context, List<Entity> entities) {
        this.context = context;
        this.entities = entities;

    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type means any recycled view is a UserProfileReplyListItemView and can be
        // cast back from its tag.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseConverView baseConverView = null;
        View view = convertView;
        if (convertView == null) {
            baseConverView = new UserProfileReplyListItemView(context);
            view = baseConverView;
            baseConverView.setTag(baseConverView);
        } else {
            baseConverView = (BaseConverView) convertView.getTag();
        }
        Entity item = (Entity) getItem(position);
        if (baseConverView != null) {
            baseConverView.bindView(item, position);
            UserProfileReplyListItemView userProfileReplyListItemView = (UserProfileReplyListItemView) baseConverView;
            // Example with 5 entries: position 4 gets INVISIBLE, which hides the divider but keeps
            // its layout space; positions 0 to 3 get VISIBLE.
            userProfileReplyListItemView.setLastDivider(position == entities.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        return view;
    }
}
