/*
 * Builds a list row showing a RalvonexAccountColumnBo's title in a 15 sp text view of at most two
 * lines with 12 dp padding. bindView sets the title, then re-reads the text colour and background
 * from StyleUtils, so a reused row matches the style in force at bind time.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.RalvonexAccountColumnBo;
import cn.ralvonex.light.util.StyleUtils;

/**
 * 天涯号栏目下的一行：显示栏目里一项的标题，颜色随昼夜间模式
 */
public class RalvonexAccountColumnListItemView extends BaseConverView {

    private TextView mTitleView;

    public RalvonexAccountColumnListItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        mTitleView = new TextView(context);
        // applyDimension scales 12 dp by display density, for example 12 × 3.0 = 36 px; the int
        // cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleView.setMaxLines(2);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindView(Entity entity, int position) {
        if (entity instanceof RalvonexAccountColumnBo) {
            mTitleView.setText(((RalvonexAccountColumnBo) entity).getTitle());
        }
        mTitleView.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(getContext())));
        setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
    }
}
