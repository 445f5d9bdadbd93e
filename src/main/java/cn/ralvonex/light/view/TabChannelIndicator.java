/*
 * Builds one centred TextView tab per adapter page inside a horizontal LinearLayout that can
 * scroll, and colours the tab of the pager's current item. setViewPager attaches this view as the
 * pager's page change listener and rebuilds the tabs. Tapping a tab moves the pager, which calls
 * onPageSelected, which recolours the tabs and scrolls the current one toward the middle. Tabs are
 * rebuilt only by setViewPager, setItemWidth or a direct notifyDataSetChanged call, so a caller
 * that changes the adapter's pages has to call notifyDataSetChanged itself.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.PagerAdapterEx;

/**
 * Row of channel tabs, one per page of a ViewPager (its page titles, or the text of a PagerAdapterEx's
 * tab views), that scrolls sideways; the tab of the current page is highlighted and a tap on a tab shows
 * its page.
 */
public class TabChannelIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child; updateSelection casts every child to TextView, so it must hold
     * nothing but the tabs built here.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Width given to every tab; WRAP_CONTENT sizes each tab to its own text, while a pixel value
     * makes all tabs equal.
     */
    private int mItemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int mSelectedColor = Color.parseColor("#308EE3");
    private int mTextColor = Color.parseColor("#666666");

    public TabChannelIndicator(Context context) {
        this(context, null);
    }

    public TabChannelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what gives the
        // scroll view something to scroll.
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        // Tabs already built keep their old layout params, so they are rebuilt to pick up the new
        // width.
        notifyDataSetChanged();
    }

    void setTextColors(int color, int selectedColor) {
        mTextColor = color;
        mSelectedColor = selectedColor;
        // Recolours the existing tabs only; no rebuild is needed because colours are applied in
        // updateSelection.
        updateSelection();
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager so its page changes stop recolouring these tabs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    LinearLayout getTabLayout() {
        return mTabLayout;
    }

    int getSelectedColor() {
        return mSelectedColor;
    }

    /** Rebuilds the tabs from the pager's page titles, or from the tab views of a PagerAdapterEx. */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp in pixels; at density 2.0 this gives 24 px of side padding and 12 px of top and
        // bottom padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // Falls back to the text view inside the adapter's tab view only when the adapter
            // gives no page title; without either, the tab shows an empty string.
            if (title == null && adapter instanceof PagerAdapterEx) {
                title = ((TextView) ((PagerAdapterEx) adapter).getTabView(i).findViewById(R.id.menu_text)).getText();
            }
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so the tap goes to whichever pager is attached
                    // then.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateSelection();
    }

    private void updateSelection() {
        // With no pager, -1 matches no tab, so every tab gets the plain colour and nothing
        // scrolls.
        int current = mViewPager == null ? -1 : mViewPager.getCurrentItem();
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == current);
            tab.setTextColor(i == current ? mSelectedColor : mTextColor);
        }
        // Guards against a current item outside the built tabs, as happens when the adapter's
        // count has changed without a rebuild.
        if (current >= 0 && current < mTabLayout.getChildCount()) {
            final View tab = mTabLayout.getChildAt(current);
            // Posted so the scroll runs after layout, when the tab's left edge and width are
            // known; a tab at left 300 and width 100 in a 400-wide view scrolls to 300 - (400 -
            // 100) / 2 = 150, which centres it.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes and for setCurrentItem, including the one a tab tap makes.
        updateSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
