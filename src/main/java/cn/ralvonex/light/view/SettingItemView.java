/*
 * A single settings row with a title on the left and, depending on the option's integer type, an
 * arrow, a red dot, the current list value, a checkbox or a summary label on the right. The row
 * listens for clicks and long clicks on itself and for checkbox changes, and passes them to an
 * OnOptionChangedListener together with the Option. The title, value and label get fixed resource
 * ids, so onNightModeChanged, updateSummary and updateValue can find them later. The checkbox
 * instead uses the index given by the parent group as its id.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.CheckOption;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.option.Option;

/**
 * 设置项的控件，实现点击响应即可
 *
 */
public class SettingItemView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * The checkbox's view id; onClick looks the checkbox up through it.
     */
    private int mId = 0;

    private final Context context;
    private final OnOptionChangedListener listener;
    private final Option option;

    /**
     * Resolved once at construction; onNightModeChanged looks up fresh colors instead of using
     * these.
     */
    private final int mainColor;
    private final int secondaryColor;

    public SettingItemView(Context context, Option option, OnOptionChangedListener listener, int id) {

        super(context);
        this.context = context;
        this.option = option;
        this.listener = listener;
        this.mainColor = getResources().getColor(StyleUtils.getThirdColorRes(context));
        this.secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(context));
        mId = id;
        // The option is also stored as the view tag, so code holding only the view can reach it.
        setTag(option);
        initParams();
        initViews(option);

    }

    private void initParams() {
        //处理margin
        int marginStart = getResources().getDimensionPixelSize(R.dimen.settings_item_margin_left);
        int marginEnd = getResources().getDimensionPixelSize(R.dimen.settings_item_margin_right);
        // getDimension returns a float, which is truncated here; for example, 48.75 becomes 48.
        int height = (int) context.getResources().getDimension(R.dimen.settings_item_height);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        // The margin dimensions are applied as horizontal padding, so the background spans the
        // full row while the content is indented.
        setPadding(marginStart, 0, marginEnd, 0);
        setBackgroundResource(StyleUtils.getListItemBgRes(context));

    }

    /**
     * 初始化标题及右侧的箭头、红点、列表值、复选框或标签
     *
     * @param option
     */
    private void initViews(Option option) {

        TextView titleText = new TextView(context);
        titleText.setId(R.id.settingitemname);
        titleText.setText(option.getTitle());
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(mainColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LayoutParams txtLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        txtLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        txtLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(titleText, txtLayoutParam);

        int itemType = option.getType();
        LayoutParams symbolLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        symbolLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        symbolLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Any type other than 1, 6, 3, 2 and 5 gets only the title.
        if (itemType == 1) {
            ImageView arrowImage = new ImageView(context);
            arrowImage.setImageResource(R.drawable.rarrow);
            arrowImage.setScaleType(ImageView.ScaleType.CENTER);
            addView(arrowImage, symbolLayoutParams);
        } else if (itemType == 6) {
            ImageView dotImage = new ImageView(context);
            dotImage.setImageResource(R.drawable.ic_small_redpoint);
            dotImage.setScaleType(ImageView.ScaleType.CENTER);
            addView(dotImage, symbolLayoutParams);
        } else if (itemType == 3) {
            // Type 3 requires a ListOption and type 2 requires a CheckOption; any other Option
            // class with these types fails the cast.
            ListOption currentListOption = (ListOption) option;
            TextView valueText = new TextView(context);
            valueText.setId(R.id.settingitemvalue);
            String currentListVoiceName = currentListOption.getCurrectListName();
            valueText.setText(currentListVoiceName);
            valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            valueText.setTextColor(secondaryColor);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(valueText, symbolLayoutParams);
        } else if (itemType == 2) {
            CheckOption checkOption = (CheckOption) option;
            CheckBox checkBox = new CheckBox(context);
            // findViewById(mId) in onClick searches only this row, so the id only has to differ
            // from the ids of the row's other children.
            checkBox.setId(mId);
            checkBox.setChecked(checkOption.getValue());
            checkBox.setButtonDrawable(R.drawable.setting_checkbox);
            // Fixes the box width to the intrinsic width of the checked icon.
            checkBox.setWidth(context.getResources().getDrawable(R.drawable.ic_checkbox_on).getIntrinsicWidth());
            checkBox.setOnCheckedChangeListener(this);
            addView(checkBox, symbolLayoutParams);
        } else if (itemType == 5) {
            TextView labelText = new TextView(context);
            labelText.setId(R.id.settingitemlabel);
            labelText.setText(option.getSummary());
            labelText.setGravity(Gravity.CENTER_VERTICAL);
            labelText.setTextColor(secondaryColor);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(labelText, symbolLayoutParams);
        }
        // Both listeners are attached for every type, including rows that have no right-side
        // widget.
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            // Toggles of the box and clicks on a check row both end here, and the listener
            // receives this row rather than the CheckBox as the view.
            listener.onOptionChanged(SettingItemView.this, option);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // For a check option the click only toggles the box, and the resulting
            // onCheckedChanged notifies the listener, so the listener hears once per click. With
            // no listener set, clicks on check rows do nothing, not even toggle.
            if (option instanceof CheckOption) {
                CheckBox checkbox = (CheckBox) findViewById(mId);
                checkbox.toggle();
            } else {
                listener.onOptionChanged(v, option);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onOptionChanged(v, option);
        }
        // Returning false leaves the long press unconsumed, so releasing the finger can still
        // deliver onClick, and the listener may be notified again.
        return false;
    }

    public void onNightModeChanged() {
        TextView titleText = (TextView) findViewById(R.id.settingitemname);
        titleText.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(context)));
        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(context));
        TextView textView = (TextView) findViewById(R.id.settingitemvalue);
        // The value and label views exist only for types 3 and 5, so findViewById may return null
        // here.
        if (textView != null) {
            textView.setTextColor(secondaryColor);
        }
        TextView textView1 = (TextView) findViewById(R.id.settingitemlabel);
        if (textView1 != null) {
            textView1.setTextColor(secondaryColor);
        }
        setBackgroundResource(StyleUtils.getListItemBgRes(context));
    }

    public void updateSummary(CharSequence charSequence) {
        // Only type 5 rows create this label; on any other row findViewById returns null.
        TextView summaryText = (TextView) findViewById(R.id.settingitemlabel);
        summaryText.setText(charSequence);
    }

    public void updateValue() {
        // List rows show the selected entry's name again, and the row keyed "clearcache" refreshes
        // its label from the option's summary. For options that are not ListOptions, getKey must
        // not return null.
        if (option instanceof ListOption) {
            ListOption currentListOption = (ListOption) option;
            TextView valueText = (TextView) findViewById(R.id.settingitemvalue);
            valueText.setText(currentListOption.getCurrectListName());
        } else if (option.getKey().equals("clearcache")) {
            updateSummary(option.getSummary());
        }
    }
}
