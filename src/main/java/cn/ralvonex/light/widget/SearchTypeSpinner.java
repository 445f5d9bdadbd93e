/*
 * Turns a text view into a drop-down selector. Clicking it opens or closes a popup list of the
 * strings given through setTypeSrcs. Choosing a row reports the row index to the registered
 * listener, shows that string as the spinner's own text and closes the popup. The popup and its
 * list are built once, on the first click, and reused after that. The popup drops below the anchor
 * view, or below the spinner itself when no anchor was set, and the text color follows the
 * night-mode styling.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

public class SearchTypeSpinner extends TextView implements View.OnClickListener {

    private final Context mContext;

    /**
     * Created on the first click and kept for the life of the view, so its list adapter holds the
     * array that was set at that moment.
     */
    private PopupWindow mPopupWindow;
    private SearchTypeSpinnerSelectedListener mSelectedListener;
    private View anchor;// 下拉菜单锚点View对象

    /**
     * Menu entries; the click handler indexes this field, while the adapter keeps its own
     * reference taken when the popup was built.
     */
    private String[] typeSrcs;

    public SearchTypeSpinner(Context context) {
        super(context);
        mContext = context;
        setOnClickListener(this);
        onNightModeChanged();
    }

    public View getAnchor() {
        return anchor;
    }

    public SearchTypeSpinnerSelectedListener getSelectedListener() {
        return mSelectedListener;
    }

    public String[] getTypeSrcs() {
        return typeSrcs;
    }

    @Override
    public void onClick(View v) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.search_type_spinner_item_width));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable, the popup can be dismissed by touches outside
            // it as well as by a second click on the spinner.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            ListView listview = new ListView(mContext);
            listview.setAdapter(new TypeAdapter(mContext, typeSrcs));
            listview.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(mContext)));
            // Divider height is one pixel, using the list divider drawable chosen by StyleUtils
            // for the current style.
            listview.setDividerHeight(1);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener gets the index first, then the spinner text is replaced from
                    // the current array; for example, picking row 2 of {"A","B","C"} reports 2 and
                    // shows "C".
                    mSelectedListener.spinnerSelected(position);
                    SearchTypeSpinner.this.setText(typeSrcs[position]);
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow.setContentView(listview);
        }

        // A click while the popup is showing closes it, so repeated clicks toggle the menu.
        if (!mPopupWindow.isShowing()) {
            // The fallback anchor is stored, and a later setAnchor call still replaces it.
            if (anchor == null) {
                anchor = SearchTypeSpinner.this;
            }

            mPopupWindow.showAsDropDown(anchor, 0, 0);
        } else
            mPopupWindow.dismiss();
    }

    /**
     * Call again after the night-mode setting changes; both constructors call it once so the first
     * color matches the current mode.
     */
    public void onNightModeChanged() {
        setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.text_black)));
    }

    public void setAnchor(View view) {
        anchor = view;
    }

    public void setSelectedListener(SearchTypeSpinnerSelectedListener mSelectedListener) {
        this.mSelectedListener = mSelectedListener;
    }

    /**
     * Both setters show the first entry right away as the current choice, before the user picks
     * anything.
     */
    public void setTypeSrcs(int arrayResId) {
        typeSrcs = mContext.getResources().getStringArray(arrayResId);
        setText(typeSrcs[0]);
    }

    public void setTypeSrcs(String[] typeSrcs) {
        this.typeSrcs = typeSrcs;
        setText(typeSrcs[0]);
    }

    public SearchTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(this);
        onNightModeChanged();
    }

    public interface SearchTypeSpinnerSelectedListener {

        /**
         * 参数是选中项的下标
         *
         * @param index
         */
        void spinnerSelected(int index);

    }

    /**
     * 下拉菜单的适配器
     */
    static class TypeAdapter extends BaseAdapter {
        private final Context mContext;
        private final String[] typeSrcs;

        public TypeAdapter(Context context, String[] typeSrcs) {
            mContext = context;
            this.typeSrcs = typeSrcs;
        }

        @Override
        public int getCount() {
            return typeSrcs.length;
        }

        @Override
        public Object getItem(int position) {
            return typeSrcs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row and convertView is not reused; text is white
            // and centered, with 10 dip of vertical padding converted to pixels.
            TextView view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setText(typeSrcs[position]);
            // The pixel dimension is converted back to a dip value because the one-argument
            // setTextSize takes scaled units rather than pixels.
            view.setTextSize(ContextUtils.px2dip(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.search_history_item_textsize)));
            view.setTextColor(Color.WHITE);
            int padding = ContextUtils.dip2px(mContext, 10);
            view.setBackgroundResource(R.drawable.search_spinner_item_selector);
            view.setPadding(0, padding, 0, padding);
            return view;
        }
    }
}
