/*
 * Shows a list of strings as single-line rows using the platform's simple_list_item_1 layout. A
 * null list becomes an empty one, and a given list is kept by reference, not copied.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of account names bound to one mobile number (choosing the account to log in with or
 * to reset the password of). Each row is one user name; getItem returns it.
 */
public class UserNameListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> mList;

    public UserNameListAdapter(List<String> list, Context context) {
        mContext = context;
        mList = list == null ? new ArrayList<String>() : list;
    }

    /**
     * Shows another list of names, as after a pick removed the chosen one.
     */
    public void setList(List<String> list) {
        // Applies the same null rule as the constructor, then tells the list view to redraw.
        mList = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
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
        TextView textView;
        // simple_list_item_1 has a TextView as its root, so the inflated view is cast directly and
        // reused when recycled.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            // Inflated against the parent to get layout params but not attached; the list view
            // adds it itself.
            textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent,
                    false);
        }
        textView.setText(mList.get(position));
        return textView;
    }
}
