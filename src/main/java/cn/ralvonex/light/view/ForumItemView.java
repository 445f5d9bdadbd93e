/*
 * Builds one horizontal settings row for an Option: a title TextView and, for options of type 5
 * with a non-empty summary, a smaller summary label beside it. Colors and the row background come
 * from StyleUtils, so onNightModeChanged reads them again and recolors the existing children,
 * which it finds by id. A click anywhere on the row goes to the OnOptionChangedListener together
 * with the Option. updateSummary and updateValue rewrite label text after the Option changes.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.option.Option;

/**
 * 自定义Cell组件
 *
 */
public class ForumItemView extends LinearLayout implements View.OnClickListener {
    /**
     * The row's option, also set as the view tag so a caller holding only the View can get it
     * back.
     */
    private final Option option;
    private final int secondaryColor;
    private final int mainColor;
    private int mId = 0;
    private final Context context;
    private final OnOptionChangedListener listener;

    public ForumItemView(Context context, Option option, OnOptionChangedListener listener, int id) {
        super(context);
        this.context = context;
        this.option = option;
        this.listener = listener;
        // Both colors are resolved once here from the current style and stay as they are until
        // onNightModeChanged recolors the children.
        this.mainColor = getResources().getColor(StyleUtils.getForumItemColorRes(context));
        this.secondaryColor = getResources().getColor(StyleUtils.getMyTabAboutMeColorRes(context));
        this.mId = id;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        setTag(option);
        initParams();
        initViews(option);
    }

    private void initParams() {

        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.forum_sel_category_left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.forum_sel_category_right);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.forum_sel_category_top);
        int paddingBot = getResources().getDimensionPixelSize(R.dimen.forum_sel_category_bot);
        int height = (int) context.getResources().getDimension(R.dimen.forum_sel_category_height);

        // Full width with a fixed height from forum_sel_category_height. Only left and right
        // padding are applied, and the CENTER_VERTICAL gravity centers the children within that
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);

        setPadding(paddingLeft, 0, paddingRight, 0);
        setBackgroundResource(StyleUtils.getListItemBgRes(context));
    }

    private void initViews(Option option) {
        // 按照标题创建TextView
        TextView tv = new TextView(context);
        tv.setId(R.id.settingitemname);
        tv.setText(option.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mainColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int optionType = option.getType();
        String sub = option.getSummary();
        addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The label exists only when the summary is non-empty and the option type is 5.
        // updateSummary and the clearcache branch of updateValue look it up by id, so they expect
        // such a row.
        if (!TextUtils.isEmpty(sub)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap between title and label reuses the dimension used for the row's right
            // padding.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.forum_sel_category_right);
            // 存在附加信息
            if (optionType == 5) {
                TextView subTv = new TextView(context);
                subTv.setId(R.id.settingitemlabel);
                subTv.setText(option.getSummary());
                subTv.setGravity(Gravity.CENTER);
                subTv.setTextColor(secondaryColor);
                subTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                addView(subTv, params);
            }
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With a null listener the row is still clickable but does nothing. v is this row itself.
        if (listener != null) {
            listener.onOptionChanged(v, option);
        }
    }

    public void onNightModeChanged() {
        // Recolors from the main and secondary color resources for the current mode. The title is
        // always present, while the label may be absent, hence the null check below.
        TextView name = (TextView) findViewById(R.id.settingitemname);
        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(context));
        name.setTextColor(mainColor);

        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(context));
        TextView label = (TextView) findViewById(R.id.settingitemlabel);
        if (label != null) {
            label.setTextColor(secondaryColor);
        }
        setBackgroundResource(StyleUtils.getListItemBgRes(context));
    }

    public void updateSummary(CharSequence sumary) {
        TextView label = (TextView) findViewById(R.id.settingitemlabel);
        label.setText(sumary);
    }

    public void updateValue() {

        // List options show their current entry name in a settingitemvalue child, which initViews
        // does not create, so without such a child nothing changes. The return keeps list options
        // away from the clearcache branch.
        if (option instanceof ListOption) {
            ListOption listOption = (ListOption) option;
            TextView label = (TextView) findViewById(R.id.settingitemvalue);
            if (label != null) {
                label.setText(listOption.getCurrectListName());
            }
            return;
        }

        // getKey must be non-null here. The clearcache row copies its summary into the label
        // again, and that label must exist for this option.
        if (option.getKey().equals("clearcache")) {
            TextView label = (TextView) findViewById(R.id.settingitemlabel);
            label.setText(option.getSummary());
        }
    }

}
