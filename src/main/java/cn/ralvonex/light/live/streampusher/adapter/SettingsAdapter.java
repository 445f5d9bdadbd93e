/*
 * Renders each SettingItem as a plain TextView row. The list is held by reference, not copied, so
 * rows show whatever the list holds when the panel is drawn.
 */
package cn.ralvonex.light.live.streampusher.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.light.live.streampusher.model.SettingItem;

import java.util.List;

/**
 * The rows of the push settings panel: a label each, with its icon, and an arrow for a setting
 * that opens a dialog.
 */
public class SettingsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SettingItem> mItems;

    public SettingsAdapter(Context context, List<SettingItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the settings' view ids, so an item click listener can switch on id rather
        // than position.
        return mItems.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a TextView, so any recycled view is reused and a new one is made only when
        // none is recycled.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12dp converted for this display and truncated, e.g. 24 px at density 2.0, applied to all
        // four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        SettingItem item = getItem(position);
        // Only settings that open a dialog get the trailing " >".
        textView.setText(item.hasValue ? item.name + " >" : item.name);
        // An iconRes of 0 shows no icon; it is set on every bind so a recycled row loses the
        // previous row's icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        return textView;
    }
}
