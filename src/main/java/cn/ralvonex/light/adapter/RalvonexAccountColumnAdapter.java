/*
 * Backs a list of an account's columns with one row layout: it creates a
 * RalvonexAccountColumnListItemView for each row the list cannot recycle and rebinds it to the
 * entity at that position.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.RalvonexAccountColumnListItemView;

import java.util.List;

public class RalvonexAccountColumnAdapter extends BaseAdapter {
    private List<Entity> mList;
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so the rows follow changes made to that
     * list.
     */
    public RalvonexAccountColumnAdapter(Context context, List<Entity> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getView is never reached.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Single view type. Every row is a RalvonexAccountColumnListItemView that is also its own
     * holder, stored in its tag and rebound with the current entity on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseConverView viewHolder = null;
        View itemView = null;
        if (convertView == null) {
            viewHolder = new RalvonexAccountColumnListItemView(context);
            itemView = viewHolder;
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            // The recycled row's tag is the holder stored when the row was created, which is the
            // row view itself.
            viewHolder = (BaseConverView) itemView.getTag();
        }
        Entity entity = (Entity) getItem(position);
        if (null != viewHolder) {
            viewHolder.bindView(entity, position);
        }
        return itemView;
    }
}
