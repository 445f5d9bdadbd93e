/*
 * Shows the accounts the logged-in user follows as a paged list, backed by
 * mSubscribeInfosOfCateGory, which the adapter renders. Each onResume calls loadData, which first
 * fills the list from the user's cached first page and then starts a task for page 1; pulling up
 * at the end of the list requests the next page. Every task carries a TaskData type, and
 * onGetAsyncLoadData dispatches on it to fetch a page, follow or unfollow.
 * onAsyncLoadUpdateDataProcess then merges fetched pages, while onGetAsyncLoadDataCompleted flips
 * follow flags and posts a TyAccountSubscribeEvent. Because the fragment is itself registered on
 * EventBus, that event comes back through onEvent, which updates the same list.
 */
package cn.ralvonex.light.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.OfficialSubListAdapter;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Ralvonex accounts the logged-in user follows, with paging, a per-user cache of the first
 * page, and follow/unfollow buttons. It is also registered on EventBus, so it receives the
 * subscribe events it posts itself.
 */
public class RalvonexAccountFollowFragment extends BaseFragment implements AdapterView.OnItemClickListener, AsyncLoadDataListenerEx, View.OnClickListener {

    private static final String TAG = "RalvonexAccountFollowFragment";

    /**
     * Prefix of the cache key; the logged-in user id is appended, so each user's first page is
     * stored under its own entry.
     */
    private static final String OFFICIAL_USER_SUB_KEY = "official_user_sub_key";

    /**
     * Task type codes carried in TaskData; onGetAsyncLoadData and onGetAsyncLoadDataCompleted
     * branch on them to choose the request and the follow-up.
     */
    private static final int LOAD_CATEGORY_DATA_TYPE = 0;
    private static final int ADD_WIRESUB = 1;
    private static final int DEL_WIRESUB = 2;

    /**
     * The one list shared with the adapter; it is final and always cleared and refilled in place,
     * so the adapter never needs a new reference.
     */
    private final ArrayList<Entity> mSubscribeInfosOfCateGory = new ArrayList<Entity>();
    private ConfigurationEx mConfiguration;
    private PullToRefreshListView mPullToRefreshListView;
    private OfficialSubListAdapter mOfficialSubAdapter;
    /**
     * Last page that returned rows; reset to 1 by loadData and raised only in onGetAsyncLoadData
     * when a page is non-empty, so the next request is mPageIndex + 1.
     */
    private int mPageIndex = 1;
    private static final int PAGE_SIZE = 20;
    private View mContentView;
    private EmptyViewHelper mEmptyViewHelper;
    private TextView tvSecondTip;
    /**
     * Set from outside; tapping the second tip of the empty view forwards to it when it is
     * present.
     */
    private OnChangePageListener onChangePageListener;

    public static RalvonexAccountFollowFragment newInstance() {
        RalvonexAccountFollowFragment fragment = new RalvonexAccountFollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        // Registered here and unregistered in onDestroy, so subscribe events from this fragment
        // and from elsewhere reach onEvent for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_ralvonex_account_follow, container, false);
        initView();
        // Runs after initView because it styles the list view and empty view helper created there.
        onNightModeChanged();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Passing this as the listener routes the adapter's follow and unfollow buttons to
        // onClick.
        mOfficialSubAdapter = new OfficialSubListAdapter(mSubscribeInfosOfCateGory, getActivity(), this);
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mPullToRefreshListView.setAdapter(mOfficialSubAdapter);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty; a
        // full reload comes from onResume or the refresh button.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh is completed at once, so the footer does not stay
                // in its loading state, and a toast explains why.
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    loadNextPageData();
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                }
            }
        });
        View empty = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), empty);
        // The helper starts disabled; loadData and the update callback later switch it to error or
        // no-network content.
        mEmptyViewHelper.setViewEnabled(false);
        mPullToRefreshListView.setEmptyView(empty);
        Button refreshBtn = (Button) mContentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        tvSecondTip = (TextView) mContentView.findViewById(R.id.secondTip);
        tvSecondTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onChangePageListener != null) {
                    onChangePageListener.onChangePageClick();
                }
            }
        });
    }


    /**
     * Reloads the list from page 1, showing cached data first so the screen is not blank while the
     * request runs.
     */
    private void loadData() {
        boolean isFirstTime = true;
        // A logged-out user gets an empty list and a prompt, with no cache read and no request;
        // the second tip is coloured as a link.
        if(!LoginUserManager.isLogined(mConfiguration)){
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(getResources().getString(R.string.no_follow_ralvonex_account));
            mEmptyViewHelper.setSecondTipText(R.string.get_rec);
            tvSecondTip.setTextColor(getResources().getColor(R.color.color_4982b6));
            mSubscribeInfosOfCateGory.clear();
            mOfficialSubAdapter.notifyDataSetChanged();
            return;
        }

        // A cached list with data means the user already sees rows, so isFirstTime becomes false
        // and no loading text is shown for the request.
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getActivity(), OFFICIAL_USER_SUB_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
        if (entityCacheject != null && entityCacheject.getCacheData() != null) {
            isFirstTime = false;
            List<Entity> mData = (List<Entity>) entityCacheject.getCacheData();
            mSubscribeInfosOfCateGory.clear();
            mSubscribeInfosOfCateGory.addAll(mData);
            mOfficialSubAdapter.notifyDataSetChanged(mSubscribeInfosOfCateGory);
        }

        // Offline, the no-network empty view is shown only when nothing came from the cache, and
        // no task is started.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            if (mSubscribeInfosOfCateGory.size() == 0) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
            }
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            TaskData firstTaskData = new TaskData(LOAD_CATEGORY_DATA_TYPE);

            // Resetting to 1 makes onAsyncLoadUpdateDataProcess replace the list instead of
            // appending to it.
            mPageIndex = 1;
            firstTaskData.setPageIndex(mPageIndex);
            String hitText = null;
            // A loading text is handed to the task only when no cached page was shown.
            if (isFirstTime) {
                hitText = getString(R.string.loading);
            }
            LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, RalvonexAccountFollowFragment.this,
                    firstTaskData, hitText);
            loadDataAsyncTask.execute();
        }
    }

    /**
     * Requests the page after mPageIndex without changing it; for example with mPageIndex 2 it
     * asks for page 3, and if page 3 comes back empty the index stays 2, so the next pull asks for
     * 3 again.
     */
    private void loadNextPageData() {
        int pageIndex = mPageIndex + 1;
        TaskData nextTaskData = new TaskData(LOAD_CATEGORY_DATA_TYPE);
        nextTaskData.setPageIndex(pageIndex);
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, RalvonexAccountFollowFragment.this,
                nextTaskData, null);
        loadDataAsyncTask.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskParamObject, Object... objects) {
        TaskData taskData = (TaskData) taskParamObject;
        List<Entity> anchorsList = (List<Entity>) objects[0];
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            Log.d(TAG, "==>> to judge the mSubscribeInfosOfCateGory size = " + mSubscribeInfosOfCateGory.size());
            if (anchorsList.size() > 0) {
                // Marks every fetched row as followed before it is shown, since this list holds
                // only followed accounts.
                sortSubscribeList(anchorsList);
                if (mPageIndex == 1) {
                    mSubscribeInfosOfCateGory.clear();
                    mSubscribeInfosOfCateGory.addAll(anchorsList);
                    // Only the first page is written to the per-user cache; appended pages are
                    // kept in memory only.
                    CacheDataManager.setDataToCache(getActivity(), OFFICIAL_USER_SUB_KEY + LoginUserManager.getLoginedUserId(mConfiguration), mSubscribeInfosOfCateGory);
                } else {
                    mSubscribeInfosOfCateGory.addAll(anchorsList);
                }
                mOfficialSubAdapter.notifyDataSetChanged();

            } else {
                // An empty first page means the user follows nobody: the list and the cache are
                // both emptied, and the empty view asks the user to sync. An empty later page only
                // tells the user there is no more data.
                if (taskData.getPageIndex() == 1) {
                    mSubscribeInfosOfCateGory.clear();
                    CacheDataManager.setDataToCache(getActivity(), OFFICIAL_USER_SUB_KEY + LoginUserManager.getLoginedUserId(mConfiguration), mSubscribeInfosOfCateGory);
                    mOfficialSubAdapter.notifyDataSetChanged();
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(getResources().getString(R.string.syn_ralvonex_account));
                } else {
                    ContextUtils.showToast(getActivity(), R.string.no_more);
                }

                // Called for every empty result, first page or later.
                mPullToRefreshListView.stopLoadingFooterDynamical();
            }
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskParamObject) {
        TaskData taskData = (TaskData) taskParamObject;
        User mWireuser = LoginUserManager.getLoginUser(mConfiguration);
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            List<Entity> subscribesList = new ArrayList<Entity>();
            int pageIndex = taskData.getPageIndex();
            ClientRecvObject clientRecvObject = NewMicrobbsConnector.getUserSubscribeList(getActivity(), mWireuser, pageIndex, PAGE_SIZE);
            // On failure the error is shown and nothing is published, so the list and mPageIndex
            // keep their previous values.
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            } else {
                List<Entity> subscribes = (List<Entity>) clientRecvObject.getClientData();
                if (subscribes != null && subscribes.size() > 0) {
                    subscribesList.addAll(subscribes);
                    // The page index advances only when the server returned rows, which keeps
                    // loadNextPageData asking for the same page after an empty result.
                    mPageIndex = pageIndex;
                }
                // The list is published even when empty, so the update callback can tell "no
                // follows" or "no more" apart from a failed request.
                loadDataAsyncTask.publishProcessData(subscribesList);
            }
            return clientRecvObject;
        } else if (taskData.getType() == ADD_WIRESUB) {
            // Follow and unfollow both record a statistic and then call the follow service with
            // the account's creator user id, not its source id.
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_sub_official_manage_open);
            OfficialSubscribeBo entity = (OfficialSubscribeBo) taskData.getObjectData();
            return LiveConnector.followAnchor(getActivity(), mWireuser, entity.getCreateUserId());
        } else if (taskData.getType() == DEL_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_sub_official_manage_cancel);
            OfficialSubscribeBo entity = (OfficialSubscribeBo) taskData.getObjectData();
            return LiveConnector.unFollowAnchor(getActivity(), mWireuser, entity.getCreateUserId());
        }
        // Unknown task types do no work and return null.
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskParamObject) {
        TaskData taskData = (TaskData) taskParamObject;
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskParamObject, Object arrayList) {
        TaskData taskData = (TaskData) taskParamObject;
        User mWireuser = LoginUserManager.getLoginUser(mConfiguration);

        ClientRecvObject clientRecvObject = (ClientRecvObject) arrayList;
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            mPullToRefreshListView.OnRefreshSuccess();
        } else if (taskData.getType() == ADD_WIRESUB) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            } else {
                OfficialSubscribeBo officialSubBo = (OfficialSubscribeBo) taskData.getObjectData();
                // The object in TaskData is the same instance held in the list, so setting its
                // flag and notifying the adapter updates the visible button.
                officialSubBo.setSubscribe(true);
                mOfficialSubAdapter.notifyDataSetChanged();
                // After a follow, a matching local record for this account that is flagged deleted
                // is removed from the local database for this login id.
                NewMicrobbsBo localMicrobbs = NewMicobbsDBDataManager.queryItem(getActivity(), officialSubBo.getSourceId(), mWireuser.getLoginId());
                if (localMicrobbs != null && localMicrobbs.isDeleted()) {
                    NewMicobbsDBDataManager.delete(getActivity(), localMicrobbs, mWireuser.getLoginId());
                }
                // The event carries the object so onEvent can insert it at the top of a list that
                // lacks it; this fragment also receives its own event, finds the item already
                // present and only sets the flag again, so no duplicate appears.
                TyAccountSubscribeEvent tyAccountSubscribeEvent = new TyAccountSubscribeEvent();
                tyAccountSubscribeEvent.setTyAccountId(officialSubBo.getSourceId());
                tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_SUB);
                tyAccountSubscribeEvent.setObject(officialSubBo);
                EventBus.getDefault().post(tyAccountSubscribeEvent);
            }

        } else if (taskData.getType() == DEL_WIRESUB) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            } else {
                OfficialSubscribeBo officialSubBo = (OfficialSubscribeBo) taskData.getObjectData();
                officialSubBo.setSubscribe(false);
                mOfficialSubAdapter.notifyDataSetChanged();

                // The unfollow event carries only the id; receivers clear the flag but keep the
                // row in place.
                TyAccountSubscribeEvent tyAccountSubscribeEvent = new TyAccountSubscribeEvent();
                tyAccountSubscribeEvent.setTyAccountId(officialSubBo.getSourceId());
                tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                EventBus.getDefault().post(tyAccountSubscribeEvent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OfficialSubscribeBo officialSubBo = (OfficialSubscribeBo) parent.getItemAtPosition(position);
        String officialId = officialSubBo.getSourceId();
        if ("1411".equals(officialId)) {
            ForumModule forumModule = new ForumModule();
            forumModule.setId("news");
            ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
        } else if ("3962".equals(officialId)) {
            ForumModule forumModule = new ForumModule();
            forumModule.setId("410");
            ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
        } else {
            User mLoginuser = new User();
            mLoginuser.setLoginId(officialSubBo.getCreateUserId());
            ActivityBuilder.showMyProfileActivity(getActivity(), mLoginuser);
        }
    }

    @Override
    public void onNightModeChanged() {
        pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mOfficialSubAdapter);
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Reapplies the list view's styling and removes its divider, then redraws rows through the
     * adapter when there is one.
     */
    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView pullToRefreshListView, BaseAdapter baseAdapter) {
        pullToRefreshListView.setNightModeChanged();
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Does not reorder anything; it only sets the followed flag on each item, and it assumes every
     * entry is an OfficialSubscribeBo.
     */
    private void sortSubscribeList(List<Entity> subList) {
        for (int index = 0; index < subList.size(); index++) {
            ((OfficialSubscribeBo) subList.get(index)).setSubscribe(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_subscribe_text:
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_follow);
                if (LoginUserManager.isLogined(mConfiguration)) {
                    addWireSub((OfficialSubscribeBo) v.getTag());
                } else {
                    gotoLoginActivity();
                }

                break;
            case R.id.txt_unsubscribe_text:
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_cancel_follow);
                if (LoginUserManager.isLogined(mConfiguration)) {
                    delWireSub((OfficialSubscribeBo) v.getTag());
                } else {
                    gotoLoginActivity();
                }

                break;
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The extra is passed to the login screen unchanged as a fixed type code.
        intent.putExtra("show_login_type", 5);
        startActivity(intent);
    }

    /**
     * Starts an ADD_WIRESUB task with a progress text; the reply is handled in
     * onGetAsyncLoadDataCompleted.
     */
    private void addWireSub(OfficialSubscribeBo subscribeEntity) {
        TaskData wireTaskData = new TaskData(ADD_WIRESUB, subscribeEntity);
        LoadDataAsyncTask loginAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, RalvonexAccountFollowFragment.this,
                wireTaskData, getString(R.string.ordering));
        loginAsyncTask.execute();
    }

    /**
     * Same as addWireSub but for DEL_WIRESUB, with its own progress text.
     */
    private void delWireSub(OfficialSubscribeBo subscribeEntity) {

        TaskData wireTaskData = new TaskData(DEL_WIRESUB, subscribeEntity);
        LoadDataAsyncTask loginAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, RalvonexAccountFollowFragment.this,
                wireTaskData, getString(R.string.cancle_ordering));
        loginAsyncTask.execute();
    }

    /**
     * Applies a subscribe event to the list. An event with an empty id matches no row.
     */
    public void onEvent(TyAccountSubscribeEvent tyAccountSubscribeEvent) {
        String tyAccountId = tyAccountSubscribeEvent.getTyAccountId();
        if (mSubscribeInfosOfCateGory != null) {
            // For an unfollow, every row with the same source id has its flag cleared, and the
            // rows stay in the list.
            if (tyAccountSubscribeEvent.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
                for (int i = 0; i < mSubscribeInfosOfCateGory.size(); i ++ ) {
                    OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) mSubscribeInfosOfCateGory.get(i);
                    if (StringUtils.isNotEmpty(tyAccountId) && tyAccountId.equals(officialSubscribeBo.getSourceId())) {
                        officialSubscribeBo.setSubscribe(false);
                    }
                }
            } else if (tyAccountSubscribeEvent.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB) {
                // For a follow, this flag records whether a row with that id was found; the loop
                // stops at the first match.
                boolean empty = false;
                for (int i = 0; i < mSubscribeInfosOfCateGory.size(); i ++ ) {
                    OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) mSubscribeInfosOfCateGory.get(i);
                    if (StringUtils.isNotEmpty(tyAccountId) && tyAccountId.equals(officialSubscribeBo.getSourceId())) {
                        officialSubscribeBo.setSubscribe(true);
                        empty = true;
                        break;
                    }
                }
                OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo)tyAccountSubscribeEvent.getObject();
                // A followed account that is not yet listed is inserted at position 0 when the
                // event carries its object.
                if (officialSubscribeBo != null && !empty){
                    mSubscribeInfosOfCateGory.add(0,officialSubscribeBo);
                }
            }
            mOfficialSubAdapter.notifyDataSetChanged();
        }
    }

    public OnChangePageListener getOnChangePageListener() {
        return onChangePageListener;
    }

    public void setOnChangePageListener(OnChangePageListener onChangePageListener) {
        this.onChangePageListener = onChangePageListener;
    }

    /**
     * Implemented by the host to change pages when the empty view's second tip is tapped.
     */
    public interface OnChangePageListener {
        public void onChangePageClick();
    }
}
