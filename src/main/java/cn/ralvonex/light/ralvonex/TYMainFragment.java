/*
 * Home page container that fills the base class's four-slot fragment list with the attention, hot
 * ranking, recommend and Q&A pages and opens on hot ranking. The header bar is rebuilt from fixed
 * titles and arrow flags, clicks on it switch pages, and the drop-down on the recommend tab opens
 * that fragment's classify popup below the bar.
 */
package cn.ralvonex.light.ralvonex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.light.ralvonex.fragment.TYAttentionFragment;
import cn.ralvonex.light.ralvonex.fragment.TYHotRankingFragment;
import cn.ralvonex.light.ralvonex.fragment.TYQAFragment;
import cn.ralvonex.light.ralvonex.fragment.TYRecommendFragment;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;

/**
 * 首页内容。
 */

public class TYMainFragment extends MainFragmentBase {
    private static final String TAG = TYMainFragment.class.getSimpleName();

    public static final int TY_DYNAMIC = 1;
    public static final int TY_RECOMMEND = 2;
    public static final int TY_HOT_RANKING = 1;
    private static final String[] mHeaderBarTitles = {"关注", "热榜", "推荐", "问答",};
    /**
     * One flag per title; only the recommend tab has arrow value 1, the others -1.
     */
    private static final int[] mHeaderBarArrows = {-1, -1, 1, -1};
    private TYRecommendFragment mRecommendFragment;

    private void onHeaderBarClicked(View view, int mainIndex, int subIndex) {
        Log.d(TAG, "onClicked: " + mainIndex + "/" + subIndex);
        switchTo(mainIndex);
    }

    private void onDropDownSelected(MainActivityHeaderBar headerBar, View view, int index) {
        Log.d(TAG, "setDropDownListener: " + index);
        // Only the recommend index reacts, opening the popup at x 0 and at the bar's bottom edge.
        if (index == TY_RECOMMEND) {
            mRecommendFragment.showClassifyPopWin(0, headerBar.getBottom());
        }
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        super.initContentView(view, savedInstanceState);
        mRecommendFragment = new TYRecommendFragment();
        mFragmentList[0] = new TYAttentionFragment();
        mFragmentList[1] = new TYHotRankingFragment();
        mFragmentList[2] = mRecommendFragment;
        mFragmentList[3] = new TYQAFragment();
        mMainPage = 0;
        // Index 1 opens the hot ranking tab, and the header bar is created with this selection.
        mCurPage = 1;
        Log.d(TAG, "initialize: " + mCurPage);
        mFragmentPager.setCurrentItem(mCurPage);
        resetHeaderBar();
    }

    @Override
    public void resetHeaderBar() {
        final MainActivityHeaderBar headerBar = getHeaderBar();
        if (headerBar == null) {
            return;
        }

        headerBar.create(mHeaderBarTitles, mHeaderBarArrows, mCurPage);
        // The recommend tab label is replaced by its current classify only after initialization
        // and only when that classify is non-empty.
        if (mInitialized) {
            String classify = mRecommendFragment.getClassify();
            Log.d(TAG, "resetHeaderClassify: " + classify);
            if (!TextUtils.isEmpty(classify)) {
                headerBar.setText(TY_RECOMMEND, classify);
            }
        }

        headerBar.setOnClickListener(this::onHeaderBarClicked);
        headerBar.setDropDownListener((view, index) -> onDropDownSelected(headerBar, view, index));
    }
}
