/*
 * Shows the live tab as a pull-to-refresh, two-column staggered grid of rooms, optionally topped
 * by two auto-scrolling header carousels: recommended items and a two-page ranking pager. A
 * LiveTabController created in onCreate does the loading and reports back through the
 * LiveTabCallback methods, which refill lists this fragment owns and its adapter and carousel
 * helpers read. initContentView calls mController.loadData(), so the controller from onCreate must
 * already exist. The carousels auto-scroll between onResume or onTabActive and onPause or
 * onTabUnActive. mPageNo records the last room page shown, and pull-up paging builds on it.
 */
package cn.ralvonex.light.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveLoopScrollAdapter;
import cn.ralvonex.light.adapter.RankAutoScrollAdapter;
import cn.ralvonex.light.adapter.VisionRecyclerAdapter;
import cn.ralvonex.light.bo.LiveRankingBo;
import cn.ralvonex.light.bo.RecommendLive;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshRecyclerView;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.AutoScrollViewPagerHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播模块的Fragment
 */
public class LiveTabFragment extends TabFragmentBase implements RankAutoScrollAdapter.OnViewClickListener, LiveTabCallback, LiveLoopScrollAdapter.OnViewClickListener {

    /**
     * Serves as the grid's span count and as the required size of mTwoRankingList, which holds one
     * anchor page and one richer page; the ranking show methods return early unless the list holds
     * exactly this many entries.
     */
    private final static int RANKING_COUNT = 2;
    private static final String TAG = LiveTabFragment.class.getSimpleName();
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private VisionRecyclerAdapter mAdapter;
    /*预览和排行榜*/
    private RecyclerView mRecyclerView;
    private View mItemLayout;
    private RelativeLayout mRankingLayout, mPreviewRoomsLayout;
    /**
     * Both ranking fields are replaced by reference in their show methods, so each holds whatever
     * list the controller last delivered.
     */
    private List<Entity> mAnchorRankingList = new ArrayList<>(); //主播榜
    private List<Entity> mRicherRankingList = new ArrayList<>(); //富豪榜
    /**
     * This same instance is handed to VisionRecyclerAdapter and is refilled in place by
     * showLiveRooms before notifyDataSetChanged.
     */
    private List<Entity> mRoomList = new ArrayList<>();
    //无网络时
    private View mEmptyView;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private Button mEmptyRefreshBtn;
    /**
     * Starts at 1 and never drops below 1; pull-up asks for the page after this one.
     */
    private int mPageNo = 1;
    /**
     * Index 0 is the anchor page and index 1 the richer page; initRankViewParams seeds both so
     * later updates can replace them by index.
     */
    private List<Entity> mTwoRankingList = new ArrayList<>();//合并排行榜
    private AutoScrollViewPagerHelper mLiveRankHelper;//排行榜的Helper类
    /**
     * Refilled in place by showRecommendLive; onPrevViewClick indexes it by carousel position and
     * casts each entry to RecommendLive.
     */
    private List<Entity> mRecommendLive = new ArrayList<>();//活动、预播
    private AutoScrollViewPagerHelper mLivePrevHelper;

    private LiveTabController mController;
    private ConfigurationEx mConfiguration;
    /**
     * Read by onCreate for the controller and by initContentView for the adapter and header setup,
     * so setHasHeader must be called before the fragment is created; with false the ranking list
     * stays empty and both ranking show methods return early.
     */
    private boolean hasHeader = true;

    /**
     * Needs mAdapter to exist already; the carousel helper is bound to the mRecommendLive instance
     * and reports clicks to onPrevViewClick through this fragment.
     */
    private void initPreviewRoomsParams() {
        View piv = View.inflate(getActivity(), R.layout.listview_loop_header, null);
        mPreviewRoomsLayout = (RelativeLayout) piv.findViewById(R.id.header);
        mLivePrevHelper = new AutoScrollViewPagerHelper(getActivity());
        mLivePrevHelper.initLivePrevViewPager(mRecommendLive, this);
        mPreviewRoomsLayout.addView(mLivePrevHelper.getLayout());
        mAdapter.setPreviewHeader(piv);
    }

    /**
     * Clearing first keeps the list at exactly two placeholder pages if this runs again; a third
     * entry would make the size check in the ranking show methods fail.
     */
    private void initRankViewParams() {
        View view = View.inflate(getActivity(), R.layout.listview_rank_header, null);
        mRankingLayout = (RelativeLayout) view.findViewById(R.id.header_rank);
        RankAutoScrollAdapter.LiveTwoRankingBo liveTwoRankingBo;
        liveTwoRankingBo = new RankAutoScrollAdapter.LiveTwoRankingBo();
        mTwoRankingList.clear();
        liveTwoRankingBo.setIsAnchorRanking(true);
        liveTwoRankingBo.setIsRicherRanking(false);
        mTwoRankingList.add(liveTwoRankingBo);
        liveTwoRankingBo = new RankAutoScrollAdapter.LiveTwoRankingBo();
        liveTwoRankingBo.setIsAnchorRanking(false);
        liveTwoRankingBo.setIsRicherRanking(true);
        mTwoRankingList.add(liveTwoRankingBo);
        mLiveRankHelper = new AutoScrollViewPagerHelper(getActivity());
        mLiveRankHelper.initLiveRankViewPager(mTwoRankingList, this);
        mRankingLayout.addView(mLiveRankHelper.getLayout());
        mAdapter.setRankHeader(view);
    }

    public static LiveTabFragment newInstance() {
        return new LiveTabFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_tab_live;
    }

    @Override
    protected void resetHeaderBar() {
    }

    @Override
    protected void initialize() {
    }

    /**
     * Does nothing until onCreate has built the controller.
     */
    public void checkLogintoEmceeAuth() {
        if (mController != null) {
            mController.checkLogintoEmceeAuth();
        }
    }

    /**
     * Only an active refresh is completed, and calls made before the view exists are ignored.
     */
    @Override
    public void dismissRefresh() {
        if (mPullToRefreshRecyclerView != null && mPullToRefreshRecyclerView.isRefreshing()) {
            mPullToRefreshRecyclerView.onRefreshComplete();
        }
    }

    /**
     * These getters return the live list instances, so the controller reads the same objects the
     * adapter and helpers display.
     */
    @Override
    public List<Entity> getAnchorRankingList() {
        return mAnchorRankingList;
    }

    @Override
    public List<Entity> getLiveRooms() {
        return mRoomList;
    }

    @Override
    public List<Entity> getRecommendLive() {
        return mRecommendLive;
    }

    @Override
    public List<Entity> getRicherRankingList() {
        return mRicherRankingList;
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.LIVE;
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.listview);
        mAdapter = new VisionRecyclerAdapter(getActivity(), mRoomList);
        mAdapter.setHasHeader(hasHeader);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        // Two vertical columns, using RANKING_COUNT as the span count.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(RANKING_COUNT, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        //无网络
        mEmptyView = rootView.findViewById(R.id.empty_layout);
        mEmptyImage = (ImageView) rootView.findViewById(R.id.image);
        mEmptyText = (TextView) rootView.findViewById(R.id.emptytip);
        mEmptyRefreshBtn = (Button) rootView.findViewById(R.id.refresh_btn);
        // When offline the user gets a toast and the empty view stays. Otherwise the list comes
        // back into view and showHeaderRefresh runs.
        mEmptyRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                    return;
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    showHeaderRefresh();
                }

            }
        });
        // Without headers, mLivePrevHelper and mLiveRankHelper stay null, and the null checks in
        // the loop and night-mode methods skip them.
        if (hasHeader) {
            initPreviewRoomsParams();
            initRankViewParams();
        }


        // Pull-down reloads page 1. Pull-up requests mPageNo + 1, and mPageNo moves only when
        // showLiveRooms or onBackLivePageNo reports back: with mPageNo 3 it asks for 4, and an
        // empty page 4 leaves mPageNo at 3.
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                mController.loadData(true, 1);
                UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_hot_pulldown);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                mController.loadData(true, mPageNo + 1);
                UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_hot_pullup);
            }
        });
        // Night mode is applied last, so it reaches the views built above.
        mController.loadData();
        onNightModeChanged();
    }

    @Override
    public void onBackLivePageNo(int prevPage) {
        if (prevPage > 1) {
            mPageNo = prevPage - 1;
        } else {
            mPageNo = 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        mController = new LiveTabController(getActivity(), mConfiguration, this);
        mController.setHasHeader(hasHeader);
        EventHandlerManager.getInstance().registerEventListener(this);
        EventBus.getDefault().register(this);

        // Preference access runs on a background thread. With "ngbEnable" true, which is the
        // default when unset, LiveConnector refreshes the push and pull URLs; otherwise both
        // cached URL keys are removed and committed synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean IS_NGB_ENABLE = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ngbEnable", true);
                if (IS_NGB_ENABLE) {
                    LiveConnector.refreshPushNGBUrl(getActivity());
                    LiveConnector.refreshPullNGBUrl(getActivity());
                } else {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    edit.remove("push_ngb_url");
                    edit.remove("pull_ngb_url");
                    edit.commit();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 从EventBus中注销
        mController.unRegisterEventBus();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventHandlerManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onErrorMsg(int state, int errorCode, String errorBody) {
        if (state == 0) {
            if (mPullToRefreshRecyclerView.isRefreshing()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            if (errorCode == 10000 && mRoomList.isEmpty()) {
                mPullToRefreshRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyImage.setImageDrawable(getResources().getDrawable(R.drawable.no_network_icon));
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mEmptyText.setText(getResources().getString(R.string.note_empty_network));//无网络
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    mEmptyImage.setImageDrawable(getResources().getDrawable(R.drawable.note_no_exist));
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mEmptyText.setText(getResources().getString(R.string.error_no_anchor));
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Any posted LiveForeshowSetting reloads room page 1.
     */
    public void onEventMainThread(LiveForeshowSetting liveForeshow) {
        if (mController != null) {
            mController.loadLiveRoom(true, 1);
        }
    }

    @Override
    public void onNightModeChanged() {
        try {
            mPullToRefreshRecyclerView.setNightModeChanged();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mLiveRankHelper != null) {
                mLiveRankHelper.refreshView();
            }
            if (mLivePrevHelper != null) {
                mLivePrevHelper.refreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseLoop();
    }

    @Override
    public void onPrevViewClick(int position) {
        RecommendLive data = (RecommendLive) mRecommendLive.get(position);
        String url = data.getUrl().trim();
        if (url.startsWith("http://www.liveshare.example/m/show/share/")) {
            String roomIdText = url.replace("http://www.liveshare.example/m/show/share/", "");
            try {
                int rid = Integer.parseInt(roomIdText);
                ActivityBuilder.showLivePlayerActivtiy(getActivity(), rid, 2);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("constant_webview_url", data.getUrl());
            getActivity().startActivity(intent);
        }
        UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_hot_list_click_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mController != null) {
            mController.updateLiveRoomCacheTime(20);
            mController.loadData();
        }
        startLoop();
    }

    @Override
    public void onSmoothToHead() {
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }, 300);
    }

    public void onTabActive() {
        startLoop();
        if (mController != null) {
            mController.updateLiveRoomCacheTime(3);
            mController.loadData();
        }
    }

    public void onTabUnActive() {
        pauseLoop();
    }

    @Override
    public void onViewClick(int position) {
        if (mRicherRankingList.size() > 0) {
            ActivityBuilder.showLiveSightListActivity(getActivity(), mRicherRankingList, position);
        }
        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_list_tab);
        UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_hot_list_click_ranking);
    }

    /**
     * Stops whichever carousels were built; startLoop below is its counterpart.
     */
    public void pauseLoop() {
        if (mLiveRankHelper != null) {
            mLiveRankHelper.stopAutoSwitch();
        }
        if (mLivePrevHelper != null) {
            mLivePrevHelper.stopAutoSwitch();
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public LiveTabFragment setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        return this;
    }

    @Override
    public void showAnchorRankingList(List<Entity> rankingList) {
        if (rankingList == null || mTwoRankingList.size() != RANKING_COUNT) {
            return;
        }
        mAnchorRankingList.clear();
        mAnchorRankingList = rankingList;
        RankAutoScrollAdapter.LiveTwoRankingBo liveTwoRankingBo = new RankAutoScrollAdapter.LiveTwoRankingBo();
        liveTwoRankingBo.setIsAnchorRanking(true);
        liveTwoRankingBo.setIsRicherRanking(false);
        int size = rankingList.size();
        if (size >= 3) {
            liveTwoRankingBo.setAnchorFirst((LiveRankingBo) rankingList.get(0));
            liveTwoRankingBo.setAnchorSecond((LiveRankingBo) rankingList.get(1));
            liveTwoRankingBo.setAnchorThird((LiveRankingBo) rankingList.get(2));
        } else if (size >= 2) {
            liveTwoRankingBo.setAnchorFirst((LiveRankingBo) rankingList.get(0));
            liveTwoRankingBo.setAnchorSecond((LiveRankingBo) rankingList.get(1));
        } else if (size >= 1) {
            liveTwoRankingBo.setAnchorFirst((LiveRankingBo) rankingList.get(0));
        }
        mTwoRankingList.set(0, liveTwoRankingBo);
    }

    @Override
    public void showHeaderRefresh() {
        if (mPullToRefreshRecyclerView != null) {
            if (mPullToRefreshRecyclerView.isRefreshing()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mRecyclerView.smoothScrollToPosition(0);
                    mPullToRefreshRecyclerView.showHeaderRefreshing();
                }
            }, 300);
        }
    }

    @Override
    public void showLiveRooms(List<Entity> ents, int pageNo) {
        if (ents == null || ents.isEmpty()) {
            if (pageNo > 1) {
                mPageNo = pageNo - 1;
            } else {
                mPageNo = 1;
            }
            return;
        }

        mPageNo = pageNo;
        mRoomList.clear();
        mRoomList.addAll(ents);
        mAdapter.notifyDataSetChanged();
        if (mPullToRefreshRecyclerView.isRefreshing()) {
            mPullToRefreshRecyclerView.onRefreshComplete();
        }
    }

    @Override
    public void showRecommendLive(List<Entity> recommendLiveList) {
        if (recommendLiveList == null) {
            return;
        }
        mRecommendLive.clear();
        mRecommendLive.addAll(recommendLiveList);
        mLivePrevHelper.refreshView(recommendLiveList.size());

    }

    @Override
    public void showRicherRankingList(List<Entity> rankingList) {
        if (rankingList == null || mTwoRankingList.size() != RANKING_COUNT) {
            return;
        }
        mRicherRankingList.clear();
        mRicherRankingList = rankingList;
        RankAutoScrollAdapter.LiveTwoRankingBo rankingBo = new RankAutoScrollAdapter.LiveTwoRankingBo();
        rankingBo.setIsAnchorRanking(false);
        rankingBo.setIsRicherRanking(true);
        int size = rankingList.size();
        if (size >= 3) {
            rankingBo.setRicherFirst((LiveRankingBo) rankingList.get(0));
            rankingBo.setRicherSecond((LiveRankingBo) rankingList.get(1));
            rankingBo.setRicherThird((LiveRankingBo) rankingList.get(2));
        } else if (size >= 2) {
            rankingBo.setRicherFirst((LiveRankingBo) rankingList.get(0));
            rankingBo.setRicherSecond((LiveRankingBo) rankingList.get(1));
        } else if (size >= 1) {
            rankingBo.setRicherFirst((LiveRankingBo) rankingList.get(0));
        }
        mTwoRankingList.set(1, rankingBo);
    }

    private void startLoop() {
        if (mLiveRankHelper != null) {
            mLiveRankHelper.startAutoSwitch();
        }
        if (mLivePrevHelper != null) {
            mLivePrevHelper.startAutoSwitch();
        }
    }

    /**
     * Carries no data; posting it to EventBus only triggers onEventMainThread.
     */
    public static class LiveForeshowSetting {
    }

}
