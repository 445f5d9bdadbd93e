/*
 * Builds a group of MoreItemView rows from a list of MoreItem, separated by one-pixel divider
 * views, with a top divider and an optional bottom divider plus bottom margin. The full
 * constructor stores isAddBottomView first, because both initParam and initViews read it.
 * onNightModeChanged recolors the group background and then walks its children.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MoreItem;
import cn.ralvonex.light.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定Item Group的功能.
 */
public class MoreItemGroup extends LinearLayout {
    protected Context mContext;
    protected ArrayList<MoreItemView> mMoreItems;
    protected ArrayList<View> mDivViews;
    protected int itemLayoutResId;   // 每一组的ItemView的resid
    private boolean isAddBottomView; // 是否在结尾添加一个view

    /**
     * Builds no rows and leaves mContext, mMoreItems and mDivViews null, so the getters return
     * null.
     */
    public MoreItemGroup(Context context) {
        super(context);
    }

    public MoreItemGroup(Context context, List<MoreItem> moreItems, OnClickListener onClickListener, int orientation,
                         int leftRightRes, boolean isAddBottom) {
        super(context);
        mContext = context;
        isAddBottomView = isAddBottom;
        initParam(orientation);
        initViews(context, moreItems, onClickListener, leftRightRes);
    }

    private void initParam(int orientation) {
        int bottomMargin = 0;
        // A bottom margin is added only when a bottom divider is requested.
        if (isAddBottomView) {
            bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_main_padding_bottom);
        }//end if
        LayoutParams itemGroupLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemGroupLayoutParams.setMargins(0, 0, 0, bottomMargin);
        setOrientation(orientation);
        setLayoutParams(itemGroupLayoutParams);
    }

    /***
     * 遍历子view,切换夜间模式.
     */
    private void iterChildView() {
        // MoreItemView children restyle themselves, and every other child is a divider line that
        // gets the section-line color.
        View childView;
        for (int i = 0; i < this.getChildCount(); i++) {
            childView = this.getChildAt(i);
            if (childView instanceof MoreItemView) {
                MoreItemView moreItemView = (MoreItemView) childView;
                moreItemView.onNightModeChanged();
            } else {
                childView.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext,
                        R.color.sectionline_night_bg,
                        R.color.color_e0e0e0));
            }
        }
    }

    public ArrayList<View> getDivViews() {
        return mDivViews;
    }

    public int getItemLayoutResId() {
        return itemLayoutResId;
    }


    public ArrayList<MoreItemView> getMoreItems() {
        return mMoreItems;
    }

    /**
     * Children are added in this order: top divider, then each item followed by a divider except
     * after the last item, then an optional bottom divider. With 3 items and a bottom view that is
     * 1+3+2+1 = 7 children, and mDivViews holds only the 2 inner dividers.
     */
    protected void initViews(Context context, List<MoreItem> moreItems, OnClickListener onClickListener, int leftRightRes) {
        mMoreItems = new ArrayList<>();
        mDivViews = new ArrayList<>();
        MoreItem moreItem;
        int divider = StyleUtils.getColorOrDrawable(context, R.color.sectionline_night_bg, R.color.color_e0e0e0);
        StyleUtils.getListDivRes(context);
        int length = moreItems.size();
        LayoutParams topViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // One LayoutParams object is shared by all inner dividers and indented by the left margin,
        // while the top and bottom dividers span the full width.
        LayoutParams divViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        LinearLayout divTopView = new LinearLayout(context);
        divTopView.setBackgroundResource(divider);
        addView(divTopView, topViewLayoutParams);
        divViewLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.more_main_margin);
        divViewLayoutParams.height = 1;
        MoreItemView moreItemView;
        LinearLayout divView;
        for (int i = 0; i < length; ++i) {
            moreItem = moreItems.get(i);
            moreItemView = new MoreItemView(context, moreItem, onClickListener, leftRightRes);
            addView(moreItemView);
            mMoreItems.add(moreItemView);
            // 最后一项后不添加分割线.
            if (i < length - 1) {
                divView = new LinearLayout(context);
                divView.setBackgroundResource(divider);
                addView(divView, divViewLayoutParams);
                mDivViews.add(divView);
            }
        }//end for(;;)
        if (isAddBottomView) {
            divView = new LinearLayout(context);
            divView.setBackgroundResource(divider);
            addView(divView, topViewLayoutParams);
        }
    }

    public void onNightModeChanged() {
        setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        iterChildView();
    }

    public void setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
    }
}
