/*
 * Shows a tabbed reward ranking for one anchor, with one list fragment per RankList value in
 * declaration order (DAY, WEEK, TOTAL). The anchor id comes from the "constant_data" intent extra,
 * defaulting to 0. Tab titles come from an array resource and must line up with that order. The
 * screen opens on index 1, the WEEK tab.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.LiveRewardRankListFragment;

import java.util.ArrayList;

public class LiveRewardRankingListActivity extends BaseViewpagerAndTabGroupActivity {
    public enum RankList {
        /**
         * Each value carries the range string passed to its fragment; values() order decides tab
         * order.
         */
        DAY("daily"), WEEK("week"), TOTAL("total");
        private String rangeType;

        RankList(String rangeType) {
            this.rangeType = rangeType;
        }

        public String getRangeType() {
            return rangeType;
        }
    }
    @Override
    protected ArrayList<BaseFragment> getBaseFragmentList() {
        int anchorId = getIntent().getIntExtra("constant_data", 0);
        ArrayList<BaseFragment> list = new ArrayList<>();

        for (RankList type : RankList.values()) {
            LiveRewardRankListFragment fragmentBase = new LiveRewardRankListFragment();
            fragmentBase.setListType(type);
            fragmentBase.setmAnchorId(anchorId);
            list.add(fragmentBase);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarTitleTv.setText(R.string.live_rewardranking_list_title);
        // Index 1 selects the second fragment, WEEK.
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected int getTabGroup() {
        return R.array.live_reward_rankinglist_array;
    }
}
