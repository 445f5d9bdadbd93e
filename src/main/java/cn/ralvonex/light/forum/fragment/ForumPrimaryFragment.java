/*
 * Lists the primary forum sections, minus those whose ids appear in mFilter, and keeps the
 * filtered list in a cache. refresh loads the user's followed forums when asked from the menu or
 * when the global follow cache is empty, then either shows cached sections or fetches them through
 * loadPrimary.
 */
package cn.ralvonex.light.forum.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.forum.ForumBaseFragment;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.List;

public class ForumPrimaryFragment extends ForumBaseFragment {

    private static final String TAG = ForumPrimaryFragment.class.getSimpleName();

    @Override
    protected void initContentView(View root) {
        super.initContentView(root);

        mAdapter = new ListAdapter();
        setAdapter(mAdapter);
    }

    @Override
    protected boolean showDataFromCache() {
        // A null or empty cache counts as a miss, so refresh goes on to the network.
        List fetchDataList = (List) getDataFromCache("forum_primary_cache_key");
        Log.d(TAG, "fetchDataFromCache: " + (fetchDataList != null ? fetchDataList.size() : 0));
        if (fetchDataList == null || fetchDataList.size() == 0) {
            return false;
        }
        mDataList = fetchDataList;
        refreshListView();
        return true;
    }

    @Override
    protected void loadData() {
        Log.d(TAG, "loadData");
        refresh(false);
    }

    @Override
    protected void refresh(boolean fromMenu) {
        // The follow list is refetched on a menu refresh or when Global.Cache.ForumFollowCache
        // holds nothing; its result is only logged here.
        if (fromMenu || (Global.Cache.ForumFollowCache == null) || (Global.Cache.ForumFollowCache.size() == 0)) {
            loadFollow(new LoadDataListener() {
                @Override
                public void onSuccess(List<?> list) {
                    Log.d(TAG, "refreshForumAttention:" + list.size());
                }

                @Override
                public void onFailed() {

                }
            });
        }
        // Unless refreshing from the menu, a cache hit skips the network load entirely.
        if (!fromMenu && showDataFromCache()) return;

        loadPrimary();

    }

    private void loadPrimary() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Progress is shown only over an empty list.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }

        String serviceUrl = ConfigurationFactory.getSetting(activity).getServiceUrl();
        String url = serviceUrl + "forumStand/getAppNavList?typeId=1&categoryId=0";
        HttpRequest<ForumModule> processor = new HttpRequest<>();
        processor.request(activity, url, ForumModule.class, new LoadDataListener() {
            @Override
            public void onSuccess(List<?> list) {
                Log.d(TAG, "loadPrimary: " + list.size());
                removeEmptyView();
                // Filtering before caching means the cache and the screen both hold the filtered
                // list.
                list = filter((List<ForumModule>) list);
                putDataIntoCache("forum_primary_cache_key", list);
                mDataList = (List<Entity>) list;
                refreshListView();
            }

            @Override
            public void onFailed() {
                // Existing rows stay on failure; the error view and toast appear only when nothing
                // is shown.
                if (mDataList == null || mDataList.size() == 0){
                    showNetworkErrorView();
                    showNoNetworkToast();
                }
                resetListViewState();
            }
        }, false, true);

    }

    /**
     * Builds a new list and keeps the order, e.g. ids "10", "20", "30" with "20" in mFilter give
     * "10", "30"; the input list is not changed.
     */
    private static List<ForumModule> filter(List<ForumModule> list) {
        List<ForumModule> listFilter = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ForumModule markViewItem = list.get(i);
            if (!isFiltered(markViewItem.getId())) {
                listFilter.add(markViewItem);
            }
        }
        return listFilter;
    }

    /**
     * Compares exact strings against each entry of mFilter; a null key would throw
     * NullPointerException.
     */
    private static boolean isFiltered(String key) {
        for (String str : mFilter) {
            if (key.contentEquals(str)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View getListItemView(int position, View view, ViewGroup viewGroup, Object object) {
        View layoutView = view;
        // Without a recycled view a row layout is inflated; the base class then binds the item.
        if (layoutView == null) {
            layoutView = View.inflate(getContext(), R.layout.item_mainforum_list, null);
        }

        return super.getListItemView(position, layoutView, viewGroup, object);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_mainforum_root;
    }

}
