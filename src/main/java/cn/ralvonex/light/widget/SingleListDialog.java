/*
 * Shows a plain list of strings with no buttons, rounding the corners of the first and last rows
 * so the list looks like one rounded block. setListEntries stores the entries and listener.
 * onDialogCreate builds the ListView with themed one-pixel dividers and a transparent selector.
 * Tapping a row reports its index and dismisses the dialog.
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

import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.util.StyleUtils;

public class SingleListDialog extends RalvoNexCustomDialog implements AdapterView.OnItemClickListener {
    private String[] listEntries;
    private OnDialogItemClickListener itemClickListener;

    public SingleListDialog(Context context) {
        super(context);
        setNoButton();
    }

    /**
     * A non-static inner class, so getView can read the dialog's listEntries to know the row
     * count.
     */
    private class MyArrayAdapter extends ArrayAdapter<String> {
        public MyArrayAdapter(Context context, String[] listEntries) {
            super(context, R.layout.select_dialog_singlechoice, R.id.text1, listEntries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserConfiguration defaultUserConfig = UserConfigurationUtils.loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
            boolean isNightMode = defaultUserConfig != null && defaultUserConfig.isNightMode();
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogTitleColorRes(getContext())));
            // The background depends on position and count: a single entry gets corners all round;
            // with three entries, row 0 gets top corners, row 1 the plain item background and row
            // 2 bottom corners. Each case has a night variant, chosen from the configuration
            // loaded on every bind.
            if (listEntries.length == 1) {
                view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_night : R.drawable.bg_dialog_item_corner);
            } else {
                if (position == 0) {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_top_night : R.drawable.bg_dialog_item_corner_top);
                } else if (position == listEntries.length - 1) {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_corner_bottom_night : R.drawable.bg_dialog_item_corner_bottom);
                } else {
                    view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_night : R.drawable.bg_dialog_item);
                }
            }
            return view;
        }
    }

    @Override
    protected void onDialogCreate(boolean needToUpdate) {
        ListView listView = new ListView(getContext());
        if (listEntries != null) {
            listView.setAdapter(new MyArrayAdapter(getContext(), listEntries));
            listView.setOnItemClickListener(this);
        }
        // One-pixel divider in the dialog divider color from StyleUtils, unlike the choice dialog,
        // which shows no divider.
        listView.setDivider(new ColorDrawable(getContext().getResources().getColor(StyleUtils.getDialogDivColorRes(getContext()))));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        addCustomView(listView);
    }

    /**
     * The listener runs before dismiss; with a null listener the tap just closes the dialog.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClickListener(position);
        }
        dismiss();
    }

    /**
     * Both values are read when onDialogCreate builds the list, so set them before the dialog
     * builds its view.
     */
    public void setListEntries(String[] listEntries, OnDialogItemClickListener itemClickListener) {
        this.listEntries = listEntries;
        this.itemClickListener = itemClickListener;
    }

}
