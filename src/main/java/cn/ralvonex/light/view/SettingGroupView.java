/*
 * Builds one vertical block of settings. The constructor applies margins and a background, then
 * stacks a SettingItemView for each Option, with divider lines between them. The listener is
 * handed to every item, so item events go straight to it rather than through this group.
 * onNightModeChanged walks the children and restyles the dividers and items in place.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.Option;

import java.util.List;

/**
 * 设置中，每一组设置项的容器
 *
 */
public class SettingGroupView extends LinearLayout {
    private Context context;
    private List<Option> options;
    private OnOptionChangedListener listener;

    public SettingGroupView(Context context, List<Option> options, OnOptionChangedListener listener) {
        super(context);
        this.context = context;
        this.options = options;
        this.listener = listener;
        initParams();
        initViews(options);
    }

    private void initParams() {
        //处理margin
        int marginTop = getResources().getDimensionPixelSize(R.dimen.profile_group_margintop);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.profile_group_marginbottom);
        int marginStart = getResources().getDimensionPixelSize(R.dimen.profile_group_marginleft);
        int marginEnd = getResources().getDimensionPixelSize(R.dimen.profile_group_marginright);
        // Width fills the parent and height wraps the items. The four margins come from dimension
        // resources.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(layoutParams);
        setBackgroundResource(StyleUtils.getSettingsGroupBgRes(context));
    }

    private void initViews(List<Option> options) {
        int divHeight = context.getResources().getDimensionPixelSize(R.dimen.dip_one);
        int lineColor = StyleUtils.getListDivRes(context);
        LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divHeight);
        LinearLayout divLine = new LinearLayout(context);
        divLine.setBackgroundResource(lineColor);
        // A divider goes above the first item and after each item, so n options give 2n+1
        // children. With 3 options the order is divider, item 1, divider, item 2, divider, item 3,
        // divider, and an empty list leaves only the top divider. All dividers share one
        // LayoutParams instance whose height comes from R.dimen.dip_one.
        addView(divLine, divLayoutParams);
        int index = 0;
        for (final Option option : options) {
            // Indices start at 1 and are passed to each item, which uses its index as its checkbox
            // view id.
            index = index + 1;
            SettingItemView settingItemView = new SettingItemView(context, option, listener, index);
            addView(settingItemView);
            LinearLayout divLineInner = new LinearLayout(context);
            divLineInner.setBackgroundResource(lineColor);
            addView(divLineInner, divLayoutParams);
        }
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getSettingsGroupBgRes(context));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Every child that is not a SettingItemView was added as a divider, so it gets the
            // divider background.
            if (childView instanceof SettingItemView) {
                ((SettingItemView) childView).onNightModeChanged();
            } else {
                childView.setBackgroundResource(StyleUtils.getListDivRes(context));
            }
        }
    }
}
