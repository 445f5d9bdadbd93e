/*
 * Shows a paged list of ForumNote items from the forum service in a TYQAListViewAdapter, backed by
 * the list kept in Global.Cache.TYHotQACache. refreshData builds the request URL from the
 * configured service URL, a fixed section, the page number and the logged-in user if there is one,
 * then fetches it with HttpRequest. Page 1 replaces the list and puts a null entry at its head;
 * later pages drop leading pinned notes and are appended. Each outcome resets the header and posts
 * MSG_RESET_SLIP; success also stores the list back into the global cache.
 */
package cn.ralvonex.light.ralvonex.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.TYQAListViewAdapter;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;

import java.util.Iterator;
import java.util.List;

/**
 * 热问
 *
 **/
public class TYQAFragment extends SubFragmentBase {
    private static final String TAG = TYQAFragment.class.getSimpleName();

    private TYQAListViewAdapter mAdapter;
    /**
     * Shared by reference with the global cache; after a page-1 load, index 0 holds null rather
     * than a note.
     */
    private final List<Entity> mDataList;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int MSG_RESET_SLIP = 1000;
    private static final int RESET_SLIP_MILLIS = 200;
    private static final String FORUM_NOTE_HOT_ANSWER = "forumStand/getUserWendaHotArticleList?";

    public TYQAFragment() {
        this.mDataList = Global.Cache.TYHotQACache;
    }

    /**
     * Removes notes from the front while getIsTop() is 1 and stops at the first other note, so
     * pinned notes further down stay. For isTop values [1, 1, 0, 1] the first two are removed,
     * leaving [0, 1]. The list must be modifiable, since iterator.remove is used.
     */
    private void removeStick(@NonNull List<ForumNote> list) {
        for (Iterator<ForumNote> iterator = list.iterator(); iterator.hasNext(); ) {
            ForumNote note = iterator.next();
            if (note.getIsTop() == 1) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    /**
     * Writes the list reference back so showDataFromCache and later instances find the loaded
     * notes.
     */
    private void saveDataIntoCache() {
        Global.Cache.TYHotQACache = mDataList;
    }

    @Override
    protected void initContentView(View view) {
        Log.d(TAG, "initContentView");

        mAdapter = new TYQAListViewAdapter(getContext(), mConfiguration, null, mDataList);
        mAdapter.setMediaEnabled(false);
        mAdapter.setType("Default");
        mAdapter.setData(mDataList);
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

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasNetwork()) {
            showNoNetworkToast();
            return;
        }

        // 0 and null stand for no logged-in user, and in that case both are left out of the URL
        // below.
        int userId = 0;
        String userName = null;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user != null) {
            userId = user.getLoginId();
            userName = user.getUserName();
        }
        // Each request returns DEFAULT_PAGE_SIZE items of page pageNo of the
        // fixed section.
        String url = ConfigurationFactory.getSetting(getContext()).getServiceUrl() + FORUM_NOTE_HOT_ANSWER + "sectionId=29191&pageSize=" +
                DEFAULT_PAGE_SIZE + "&pageNo=" + pageNo + "&richHtml=0";
        // Only a non-zero id and a non-empty name are appended. For example, a user with id 5 adds
        // "&userId=5" after "richHtml=0".
        if (userId != 0) {
            url += "&userId=" + String.valueOf(userId);
        }
        if (!TextUtils.isEmpty(userName)) {
            url += "&userName=" + userName;
        }

        // Progress is shown only for an empty list, so rows already displayed stay visible during
        // the request.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }
        new HttpRequest<ForumNote>().request(activity, url, ForumNote.class, new LoadDataListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: " + mDataList.size());
                // Failure shows the error view and toast only when nothing is displayed; otherwise
                // existing rows are kept.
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
                // Page 1 starts over with a single null slot at the front; later pages keep
                // existing rows and append. With 10 notes per page, after pages 1 and 2 the list
                // holds 1 + 10 + up to 10 entries, and fewer if page 2 began with pinned notes.
                if (pageNo == 1) {
                    mDataList.clear();
                    mDataList.add(null);
                } else {
                    // Leading pinned notes are stripped only from later pages, so page 1 keeps its
                    // pinned notes right after the null slot.
                    removeStick((List<ForumNote>) list);
                }
                mDataList.addAll((List<? extends Entity>) list);
                refreshListView();
                mListView.onRefreshComplete();
                // Passes the count from this response, not the size of the accumulated list.
                resetHeaderView(list.size());
                mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                saveDataIntoCache();
            }
        }, false, true);
    }

    @Override
    public void refreshListView() {
        Log.d(TAG, "refreshListView");
        if (mAdapter == null) {
            return;
        }
        // Also clears any empty view here, so showing cached data removes it as well.
        removeEmptyView();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean showDataFromCache() {
        Log.d(TAG, "fetchDataFromCache: " + (Global.Cache.TYHotQACache != null ? Global.Cache.TYHotQACache
                .size() : 0));

        // A non-empty cache is shown without a request and reported with true.
        if (Global.Cache.TYHotQACache != null && Global.Cache.TYHotQACache.size() != 0) {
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
