/*
 * Shows a list of entities fetched through TYHotRankingRequest in an adapter with media turned
 * off, backed by the list kept in Global.Cache.TYHotRankingCache. The base class drives the flow:
 * initContentView builds the adapter, loadData starts a first refresh, and showDataFromCache lets
 * cached rows appear without a request. Each successful refresh replaces the whole list, writes it
 * back to the cache, notifies the adapter and then requests feed ads for that adapter. Both
 * success and failure post MSG_RESET_SLIP to the base handler after RESET_SLIP_MILLIS.
 */
package cn.ralvonex.light.ralvonex.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdAdapter;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.light.ralvonex.request.TYHotRankingRequest;
import cn.ralvonex.log.Log;

import java.util.List;

/**
 * 天涯热榜
 *
 **/
public class TYHotRankingFragment extends SubFragmentBase implements Handler.Callback {
    private static final String TAG = TYHotRankingFragment.class.getSimpleName();

    private ForumNoteListViewAdAdapter mAdapter;
    /**
     * Taken by reference from the global cache in the constructor, so a new instance starts with
     * whatever that list already holds; it is cleared and refilled in place, never reassigned.
     */
    private final List<Entity> mDataList;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int MSG_RESET_SLIP = 1000;
    private static final int RESET_SLIP_MILLIS = 200;
    private static final String CATEGORY_ID = "hot_ranking";

    public TYHotRankingFragment() {
        this.mDataList = Global.Cache.TYHotRankingCache;
    }

    private void putDataIntoCache() {
        Global.Cache.TYHotRankingCache = mDataList;
    }

    @Override
    protected void initContentView(View view) {
        Log.d(TAG, "initContentView");

        // The same list is handed to the constructor and to setData, and later changes to it are
        // announced through notifyDataSetChanged in refreshListView.
        mAdapter = new ForumNoteListViewAdAdapter(getContext(), mConfiguration, null, mDataList);
        mAdapter.setMediaEnabled(false);
        mAdapter.setType("Default");
        mAdapter.setData(mDataList);
        setAdapter(mAdapter);
        // The base-level network and login checks are turned off; refreshData makes its own
        // hasNetwork check instead.
        setNeedNetwork(false);
        setNeedLogin(false);
    }

    @Override
    protected void loadData() {
        refreshData(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    public void onEventMainThread() {
        Log.d(TAG, "onEventMainThread: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void refreshData(final int pageNo) {
        Log.d(TAG, "refresh: " + pageNo);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasNetwork()) {
            showNoNetworkToast();
            return;
        }

        // Pages are not requested one by one: the server is always asked for page 1 with a size
        // that grows with pageNo. For example, pageNo 3 gives 10 * 3 = 30 items, which then
        // replace the whole list.
        int pageSize = DEFAULT_PAGE_SIZE;
        if (pageNo > 1) {
            pageSize = DEFAULT_PAGE_SIZE * pageNo;
        }
        // Progress is shown only when there is nothing to display, so a refresh over existing or
        // cached rows keeps them visible.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }

        TYHotRankingRequest.loadData(activity, "pubtech", pageSize, 1, new LoadDataListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: " + mDataList.size());
                // With rows already on screen a failure keeps them and only resets the header; the
                // error view and toast appear only for an empty list.
                if (mDataList.size() == 0) {
                    showNetworkErrorView();
                    showNoNetworkToast();
                }
                resetHeaderView(0);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
            }

            @Override
            public void onSuccess(List<?> list) {

                removeEmptyView();
                Log.d(TAG, "refresh: " + pageNo + "/" + list.size());

                // Clearing before addAll makes each success a full replacement, which matches the
                // growing page size requested above.
                mDataList.clear();
                mDataList.addAll((List<? extends Entity>) list);
                refreshListView();
                resetHeaderView(mDataList.size());

                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                // Stores the list reference back into the global cache so showDataFromCache and
                // later instances see this result.
                putDataIntoCache();

                // Ads are requested after every successful load, passing the adapter that shows
                // the list.
                TYHotRankingRequest.loadFeedAd(activity, CATEGORY_ID, mAdapter);
            }
        });
    }

    @Override
    public void refreshListView() {
        Log.d(TAG, "refreshListView");
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean showDataFromCache() {
        Log.d(TAG, "fetchDataFromCache: " + (Global.Cache.TYHotRankingCache != null ? Global.Cache.TYHotRankingCache
                .size() : 0));

        // Returns true only for a non-empty cache; a null or empty cache gives false, so the
        // caller can tell whether anything was shown.
        if (Global.Cache.TYHotRankingCache != null && Global.Cache.TYHotRankingCache.size() != 0) {
            refreshListView();
            return true;
        }
        return false;
    }

    public void onEventMainThread(Integer msg) {
        Log.d(TAG, "onEventMainThread: " + msg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_preferview_root;
    }


}
