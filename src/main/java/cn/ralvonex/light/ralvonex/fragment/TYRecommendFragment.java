/*
 * Shows recommended entities in a RecommendListAdapter, either a default feed or the items of one
 * category picked from a pop-up menu, backed by Global.Cache.TYRecommendCache. refreshData picks
 * the source from mClassifyText: an empty value or the default label loads the default feed, and
 * anything else loads that category. The category list is fetched into
 * Global.Cache.TYRecommendClassifyCache with the default label inserted at position 0, and
 * showClassifyPopWin does nothing until that list is filled. Choosing a category updates the
 * header bar text and reloads page 1.
 */
package cn.ralvonex.light.ralvonex.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RecommendListAdapter;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.light.ralvonex.request.TYRecommendRequest;
import cn.ralvonex.light.util.ClassifyUtil;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 *
 */
public class TYRecommendFragment extends SubFragmentBase {
    private static final String TAG = TYRecommendFragment.class.getSimpleName();

    private RecommendListAdapter mAdapter;
    private final List<Entity> mDataList;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int MSG_RESET_SLIP = 1000;
    private static final int RESET_SLIP_MILLIS = 200;
    private static final String URL_CLASSIFY_LIST = "forumStand/getRecommendItem";
    private static final String AD_CACHE_KEY = "ty_recommend";
    /**
     * Name of the selected category. It stays null until a choice is made, and refreshData treats
     * null like the default label.
     */
    private String mClassifyText;
    /**
     * Position of the selection in the category cache, -1 before any choice; it is passed to the
     * pop-up as the current index.
     */
    private int mClassifyIndex = -1;

    public TYRecommendFragment() {
        this.mDataList = Global.Cache.TYRecommendCache;
    }

    /**
     * Loads the selected category with the given page size, always as page 1, and replaces the
     * list on success. On failure an empty list only hides the list view; this path shows no error
     * view or toast.
     */
    private void loadClassifyData(final int pageSize) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TYRecommendRequest.loadClassifyData(activity, mClassifyText, pageSize, 1, 0, 0, new LoadDataListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "refreshClassify@RecommendView: " + "onFailed");
                if (mDataList.size() == 0) {
                    hideListView();
                }
                resetHeaderView(0);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
            }

            @Override
            public void onSuccess(List<?> list) {
                Log.d(TAG, "loadClassifyData@RecommendView: " + mClassifyText + "/" + pageSize + "/" + list.size());

                mDataList.clear();
                mDataList.addAll((List<? extends Entity>) list);
                // The header gets the full list size, because the list was just replaced.
                resetHeaderView(mDataList.size());
                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                TYRecommendRequest.loadFeedAd(activity, AD_CACHE_KEY, mAdapter);
                refreshListView();
            }
        });
    }

    /**
     * Fetches the category list. On success it stores the response in the category cache, cast to
     * ArrayList, and inserts the default entry at index 0, so server categories start at index 1.
     * Failure leaves the cache empty, so the next tryToLoadClassifyOnly call tries again.
     */
    private void loadClassifyOnly() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String serviceUrl = ConfigurationFactory.getSetting(getContext()).getServiceUrl();
        String url = serviceUrl + URL_CLASSIFY_LIST;
        new HttpRequest<ClassifyUtil>().request(activity, url, ClassifyUtil.class, new LoadDataListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(List<?> list) {
                Global.Cache.TYRecommendClassifyCache = (ArrayList<ClassifyUtil>) list;
                Global.Cache.TYRecommendClassifyCache.add(0, new ClassifyUtil("推荐", null));

            }
        }, false, true);
    }

    /**
     * Follows the same replace-on-success flow as loadClassifyData. It also shows progress for an
     * empty list, reports failures with an error view and toast, and writes the list back to the
     * global cache.
     */
    private void loadDefaultData(final int pageSize) {

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }


        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }
        TYRecommendRequest.loadRecommendDefault(activity, pageSize, 1, new LoadDataListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "loadDefaultData@RecommendView: " + "onFailed");
                if (mDataList.size() == 0) {
                    showNetworkErrorView();
                    showNoNetworkToast();
                }
                resetHeaderView(0);

                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);

            }

            @Override
            public void onSuccess(List<?> list) {
                Log.d(TAG, "loadDefaultData@RecommendView: " + mClassifyText + "/" + pageSize + "/" + list.size());
                removeEmptyView();

                mDataList.clear();
                mDataList.addAll((List<? extends Entity>) list);
                refreshListView();
                resetHeaderView(mDataList.size());

                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                putDataIntoCache();

                TYRecommendRequest.loadFeedAd(activity, AD_CACHE_KEY, mAdapter);

            }
        });
    }

    /**
     * The selection is stored before the activity checks, so even when the reload below is
     * skipped, the next refreshData uses the new category. Picking the index-0 entry sets the
     * default label and routes back to loadDefaultData.
     */
    private void onClassifySelected(View view, ClassifyUtil classify, int classifyIndex) {
        mClassifyText = classify.name;
        mClassifyIndex = classifyIndex;
        // Expects the host activity to be a MainActivity; any other host makes this cast throw.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        MainActivityHeaderBar headerBar = activity.getHeaderBar();
        if (headerBar == null) {
            return;
        }
        headerBar.setText(classify.name);

        refreshData(1);
    }

    private void putDataIntoCache() {
        Global.Cache.TYRecommendCache = mDataList;
    }

    /**
     * Requests the category list only while the cache is empty. The cache must be non-null here,
     * since size() is called on it.
     */
    private void tryToLoadClassifyOnly() {
        if (Global.Cache.TYRecommendClassifyCache.size() != 0) {
            return;
        }
        loadClassifyOnly();
    }

    public String getClassify() {
        return mClassifyText;
    }

    @Override
    protected void initContentView(View view) {
        Log.d(TAG, "initContentView");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mAdapter = new RecommendListAdapter(activity, mDataList, mConfiguration);

        setAdapter(mAdapter);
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
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void refreshData(final int pageNo) {
        Log.d(TAG, "refresh: " + pageNo);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasNetwork()) {
            showNoNetworkToast();
            return;
        }

        // pageNo raises the size of a page-1 request rather than selecting a later page: pageNo 2
        // asks for 20 items.
        int pageSize = DEFAULT_PAGE_SIZE;
        if (pageNo > 1) {
            pageSize = DEFAULT_PAGE_SIZE * pageNo;
        }
        Log.d("MainActivityHeaderBar", "onClassifySelected@" + TAG + ": " + mClassifyText + "/" + pageSize);
        // The label compared here is the one loadClassifyOnly puts at index 0, so picking that
        // menu entry loads the default feed.
        if (TextUtils.isEmpty(mClassifyText) || mClassifyText.contentEquals("推荐")) {
            loadDefaultData(pageSize);
        } else {
            loadClassifyData(pageSize);
        }

        // Runs after either load has started, so the menu data is fetched on every networked
        // refresh until the cache is filled.
        tryToLoadClassifyOnly();
    }

    @Override
    public void refreshListView() {
        Log.d(TAG, "refreshListView");
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        // Also resets the list view state after each notify.
        resetListViewState();
    }

    public void showClassifyPopWin(int x, int y) {
        Log.d(TAG, "showClassifyPopWin");

        // Nothing is shown until the category list has loaded; that list is filled through
        // tryToLoadClassifyOnly from refreshData or showDataFromCache.
        if (Global.Cache.TYRecommendClassifyCache.size() == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The current index is passed in along with the list, and a pick is routed through
        // onClassifySelected.
        ClassifyUtil.showPopupWindow(getActivity(), "热门分类", Global.Cache.TYRecommendClassifyCache, mClassifyIndex, (view, classify, classifyIndex) -> {

            onClassifySelected(view, classify, classifyIndex);

        }, x, y);
    }

    @Override
    protected boolean showDataFromCache() {
        Log.d(TAG, "fetchDataFromCache: " + (Global.Cache.TYRecommendCache != null ? Global.Cache.TYRecommendCache
                .size() : 0));

        if (Global.Cache.TYRecommendCache != null && Global.Cache.TYRecommendCache.size() != 0) {
            refreshListView();

            // Cached data skips the network load, so the category fetch is started here to keep
            // the menu available.
            tryToLoadClassifyOnly();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_preferview_root;
    }

}
