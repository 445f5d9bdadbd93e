/*
 * A list dialog with no buttons. setListEntries supplies the rows and a listener, onDialogCreate
 * places a ListView in the custom dialog body, and a tap reports the row position then dismisses.
 * Each row's background is chosen from its position in the list and from night mode, so the list
 * forms one rounded block. Entries must be set before the dialog is created, because they are read
 * only there.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.util.StyleUtils;

public class MenuListDialog extends RalvoNexCustomDialog implements AdapterView.OnItemClickListener {
    private OnDialogItemClickListener itemClickListener;
    private MenuItem[] listEntries;

    /**
     * 构造函数
     *
     * @param context
     */
    public MenuListDialog(Context context) {
        super(context);
        setNoButton();
    }

    @Override
    protected void onDialogCreate(boolean createTitle) {
        ListView listView = new ListView(getContext());

        // Without entries the list stays empty and has no click handling, though the divider and
        // selector are still applied.
        if (listEntries != null) {
            listView.setAdapter(new MyArrayAdapter(getContext(), listEntries));
            listView.setOnItemClickListener(this);
        }
        listView.setDivider(new ColorDrawable(getContext().getResources().getColor(StyleUtils.getDialogDivColorRes(getContext()))));
        // Dividers are one pixel high, coloured from the current dialog style.
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        addCustomView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // The row position, not MenuItem.id, is what the listener receives.
            itemClickListener.onItemClickListener(position);
        }
        this.dismiss();
    }

    public void setListEntries(MenuItem[] listEntries, OnDialogItemClickListener listener) {
        this.listEntries = listEntries;
        this.itemClickListener = listener;
    }

    private class MyArrayAdapter extends ArrayAdapter<MenuItem> {
        public MyArrayAdapter(Context context, MenuItem[] objects) {
            super(context, R.layout.select_dialog_singlechoice, R.id.text1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isNightMode = false;
            // The configuration is loaded again for every row, so a mode change shows the next
            // time rows are bound.
            UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
            if (config != null && config.isNightMode()) {
                isNightMode = true;
            }
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(R.id.text1);
            tv.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogTitleColorRes(getContext())));
            int length = listEntries.length;
            // A single row gets corners all round. Otherwise the first row gets top corners, the
            // last gets bottom corners and the middle rows get none. For example, 3 rows give top,
            // plain and bottom.
            if (length == 1) {
                view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_night : R.drawable.bg_dialog_item_corner);
            } else {
                if (position == 0) {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_top_night : R.drawable.bg_dialog_item_corner_top);
                } else if (position == length - 1) {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_bottom_night : R.drawable.bg_dialog_item_corner_bottom);
                } else {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_night : R.drawable.bg_dialog_item);
                }
            }
            return view;
        }
    }

    public static class MenuItem {
        private final int id;
        private String title;

        public MenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }


        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
