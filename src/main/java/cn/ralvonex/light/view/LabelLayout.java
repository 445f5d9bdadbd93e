package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * Header of a screen with channels: a label and the row of channel tabs (TabChannelIndicator).
 */
public class LabelLayout extends LinearLayout {

    private final TextView mTitleView;
    private final TabChannelIndicator mTabChannel;
    private final List<Entity> mTitles = new ArrayList<Entity>();

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(pad, 0, pad, 0);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTabChannel = new TabChannelIndicator(context);
        addView(mTabChannel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitleResId(int resId) {
        mTitleView.setText(resId);
    }

    /** The channels (one per tab) now shown. */
    public void setTitles(List<Entity> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        mTabChannel.notifyDataSetChanged();
    }

    public TabChannelIndicator getTabChannel() {
        return mTabChannel;
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
        mTitleView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_aaaaaa, R.color.color_333333));
        mTabChannel.setTextColors(StyleUtils.getColor(getContext(), R.color.color_aaaaaa, R.color.color_333333),
                getResources().getColor(StyleUtils.getMainColorRes(getContext())));
    }
}
