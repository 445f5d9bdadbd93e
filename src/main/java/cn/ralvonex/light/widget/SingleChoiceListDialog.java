/*
 * Lists strings as radio-style single choices, with one row pre-checked and an optional font size
 * in sp for each row. setListEntries only stores the data; onDialogCreate later builds a ListView
 * from it and adds it as the dialog's custom view, and the dialog shows only a cancel button.
 * Tapping a row passes its index to the listener and then dismisses the dialog.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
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

public class SingleChoiceListDialog extends RalvoNexCustomDialog implements AdapterView.OnItemClickListener {
    private String[] listEntries;
    /**
     * Optional; when set it is indexed by row position, so it needs at least as many values as
     * listEntries.
     */
    private int[] fontSizes;
    private int selectedIndex;
    private OnDialogItemClickListener itemClickListener;

    public SingleChoiceListDialog(Context context) {
        super(context);
        setCancelButtonOnly();
    }

    private static class MyArrayAdapter extends ArrayAdapter<String> {
        private int[] fontSizes;

        public MyArrayAdapter(Context context, String[] listEntries, int[] fontSizes) {
            super(context, R.layout.select_dialog_singlechoice_radio, R.id.text1, listEntries);
            this.fontSizes = fontSizes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The configuration is loaded on every row bind, and a missing configuration counts as
            // day mode.
            UserConfiguration defaultUserConfig = UserConfigurationUtils.loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
            boolean isNightMode = defaultUserConfig != null && defaultUserConfig.isNightMode();
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(getContext().getResources().getColor(StyleUtils.getDialogTitleColorRes(getContext())));
            if (fontSizes != null) {
                // Values are in sp, so an entry of 18 gives that row 18sp text.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[position]);
            }
            view.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_item_night : R.drawable.bg_dialog_item);
            return view;
        }
    }

    @Override
    protected void onDialogCreate(boolean needToUpdate) {
        ListView listView = new ListView(getContext());
        // With no entries the list stays empty but is still added to the dialog.
        if (listEntries != null) {
            listView.setAdapter(new MyArrayAdapter(getContext(), listEntries, fontSizes));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Checks the stored index so the radio for the current choice shows as selected when
            // the dialog opens.
            listView.setItemChecked(selectedIndex, true);
            listView.setOnItemClickListener(this);
        }
        listView.setDivider(null);
        // A transparent selector hides the default press highlight, leaving only the row
        // backgrounds.
        listView.setSelector(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        addCustomView(listView);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClickListener(position);
        }
        dismiss();
    }

    /**
     * Same as the four-argument form with no font sizes, so rows keep the layout's text size.
     */
    public void setListEntries(String[] listEntries, int selectedIndex, OnDialogItemClickListener itemClickListener) {
        setListEntries(listEntries, null, selectedIndex, itemClickListener);
    }
    
    /**
     * Only stores the values; set them before the dialog builds its view, because onDialogCreate
     * reads them then.
     */
    public void setListEntries(String[] listEntries, int[] fontSizes, int selectedIndex, OnDialogItemClickListener itemClickListener) {
        this.listEntries = listEntries;
        this.fontSizes=fontSizes;
        this.selectedIndex = selectedIndex;
        this.itemClickListener = itemClickListener;
    }

}
