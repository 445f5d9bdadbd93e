/*
 * Shows four viewer ranking tabs, one LiveSightListFragment per SightList value in declaration
 * order. Before each fragment is created, the two REWARDER values get their range strings "week"
 * and "total". The intent's "ranking_page" extra picks the starting tab, with 0 (ANCHOR_WEEK) as
 * the default. SightList carries a header text resource and a mutable range string.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.LiveSightListFragment;

import java.util.ArrayList;

public class LiveSightListActivity extends BaseViewpagerAndTabGroupActivity {
    @Override
    protected ArrayList<BaseFragment> getBaseFragmentList() {
        ArrayList<BaseFragment> list = new ArrayList<>();
        LiveSightListFragment sightListFragment;
        for (SightList sightList : SightList.values()) {
            sightListFragment = new LiveSightListFragment();
            // Only the two rewarder values get a range here; the anchor values keep whatever
            // rangeType already holds, null unless set elsewhere.
            switch (sightList) {
                case REWARDER_WEEK:
                    // Enum constants are single shared instances, so this setter changes the value
                    // for every user of REWARDER_WEEK, not just this fragment.
                    sightList.setRangeType("week");
                    break;
                case REWARDER_TOTAL:
                    sightList.setRangeType("total");
                    break;
            }
            sightListFragment.setListType(sightList);
            list.add(sightListFragment);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarTitleTv.setText(R.string.live_sight_list_title);
        // Value 1 maps to index 2, REWARDER_WEEK; any other value is used as the index directly.
        int rankingPage = getIntent().getIntExtra("ranking_page", 0);
        rankingPage = rankingPage == 1 ? 2 : rankingPage;  //传入1时切换到第三个标签页
        mViewPager.setCurrentItem(rankingPage);
    }

    @Override
    protected int getTabGroup() {
        return R.array.live_sight_list_array;
    }

    public enum SightList {
        ANCHOR_WEEK(R.string.live_sight_header_anchor_title), ANCHOR_TOTAL(R.string.live_sight_header_anchor_title_total),
        REWARDER_WEEK(R.string.live_sight_header_rewarder_title), REWARDER_TOTAL(R.string.live_sight_header_rewarder_title_total);
        private int headerTextResId;

        SightList(int textResId) {
            headerTextResId = textResId;
        }

        public int getHeaderTextResId() {
            return headerTextResId;
        }

        /**
         * Unlike the header resource, this field is not set by the constructor and can change at
         * run time through setRangeType.
         */
        private String rangeType;

        public String getRangeType() {
            return rangeType;
        }

        public void setRangeType(String rangeType) {
            this.rangeType = rangeType;
        }
    }
}
