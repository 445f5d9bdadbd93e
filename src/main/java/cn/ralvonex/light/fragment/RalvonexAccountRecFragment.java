/*
 * Shows two lists of subscribable accounts: the ones already offered for subscription (lvBusiness)
 * and a randomly drawn handful of recommendations (lvRec). loadData first fills both from a
 * per-user cache and, when online, starts a LOAD_CATEGORY_DATA_TYPE task; onGetAsyncLoadData
 * fetches both lists, hands them to onAsyncLoadUpdateDataProcess, which filters, caches and
 * redraws them. Follow and unfollow clicks run ADD_WIRESUB or DEL_WIRESUB tasks through the same
 * callbacks; on success the subscribe flag is flipped in all three backing lists and a
 * TyAccountSubscribeEvent is posted. Because the fragment is registered on EventBus between
 * onCreate and onDestroy, onEvent applies such events whether they come from here or elsewhere.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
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
import cn.ralvonex.light.bo.OfficialRecSubList;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.util.StyleUtils;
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
import java.util.Arrays;
import java.util.List;

/**
 * 推荐和全部天涯号
 */

public class RalvonexAccountRecFragment extends BaseFragment implements AdapterView.OnItemClickListener, AsyncLoadDataListenerEx, View.OnClickListener {
    private static final String TAG = "RalvonexAccountRecFragment";
    private static final String OFFICIAL_SUBSCRIBLIST_KEY = "official_subscriblist_key";
    private static final String OFFICIAL_RECLIST_KEY = "official_reclist_key";
    /**
     * Number of recommendation entries shown at a time. changeRecContent draws up to this many from
     * mRecCateGory.
     */
    private static final int REC_SHOW_NUM = 4;
    private static final int LOAD_CATEGORY_DATA_TYPE = 0;
    private static final int ADD_WIRESUB = 1;
    private static final int DEL_WIRESUB = 2;
    private static final int PAGE_SIZE = 20;
    /**
     * Backs mOfficialSubAdapter; refilled wholesale from cache or from a successful load.
     */
    private final ArrayList<Entity> mSubscribeInfosOfCateGory = new ArrayList<>();
    /**
     * Full recommendation list as loaded; only the subset in mRecShowCateGory is displayed.
     */
    private final ArrayList<Entity> mRecCateGory = new ArrayList<>();
    /**
     * Backs mRecAdapter; rebuilt by changeRecContent each time the recommendations are reshuffled.
     */
    private final ArrayList<Entity> mRecShowCateGory = new ArrayList<>();
    private ConfigurationEx mConfiguration;
    private EmptyViewHelper mEmptyViewHelper;
    private OfficialSubListAdapter mOfficialSubAdapter;
    private OfficialSubListAdapter mRecAdapter;
    private View mContentView;
    private ListView lvBusiness;
    private ListView lvRec;
    private ScrollView svMain;
    private View mBusinessHeader;
    private View mRecHeader;
    private View mRecFooter;

    public static RalvonexAccountRecFragment newInstance() {
        RalvonexAccountRecFragment fragment = new RalvonexAccountRecFragment();
        return fragment;
    }

    /**
     * Starts a follow request; the ordering string is the message shown while the task runs, and
     * the result arrives in onGetAsyncLoadDataCompleted under ADD_WIRESUB.
     */
    private void addWireSub(OfficialSubscribeBo officialSubscribeBo) {
        // 加入关注
        TaskData taskData = new TaskData(ADD_WIRESUB, officialSubscribeBo);
        LoadDataAsyncTaskEx loadTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.ordering));
        loadTask.execute();
    }

    /**
     * Picks up to REC_SHOW_NUM distinct entries at random with a partial Fisher-Yates draw. Each
     * pick takes a random slot from the first length slots, then moves the last live slot into it
     * and shrinks length, so no index repeats. Example with 6 entries: pick slot 2 (index 2), slot
     * 2 now holds 5, length 5; pick slot 2 again (index 5), slot 2 now holds 4, length 4; and so
     * on. With 3 entries all 3 are taken.
     */
    private void changeRecContent() {
        // Nothing to draw from; also keeps the previous selection on screen.
        if (mRecCateGory.size() == 0) {
            return;
        }
        int begin = 0;//开始
        int length = mRecCateGory.size();
        int[] allPermutation = new int[mRecCateGory.size()];
        for (int i = 0; i < allPermutation.length; i++) {
            allPermutation[i] = i;
        }
        int[] getPermutation = new int[Math.min(REC_SHOW_NUM, mRecCateGory.size())];
        for (int i = 0; i < getPermutation.length; i++) {
            int index = begin + (int) (Math.random() * (length));
            getPermutation[i] = allPermutation[index];
            allPermutation[index] = allPermutation[begin + (length - 1)];
            length--;
        }
        // Sorting the chosen indices keeps the shown entries in the same relative order as the
        // loaded list.
        Arrays.sort(getPermutation);
        mRecShowCateGory.clear();
        for (int i = 0; i < getPermutation.length; i++) {
            mRecShowCateGory.add(mRecCateGory.get(getPermutation[i]));
        }
        mRecAdapter.notifyDataSetChanged();
        // The list's height is fixed to its content, so it must be re-measured whenever the row
        // set changes.
        setListViewHeightBasedOnChildren(lvRec);
    }

    /**
     * Sets the subscribe flag on every entry whose source id equals id, duplicates included; an
     * empty or null id matches nothing. Every element is cast to OfficialSubscribeBo.
     */
    private void changeSubState(List<Entity> list, String id, boolean isSub) {
        for (int i = 0; i < list.size(); i++) {
            OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) list.get(i);
            if (StringUtils.isNotEmpty(id) && id.equals(officialSubscribeBo.getSourceId())) {
                officialSubscribeBo.setSubscribe(isSub);
            }
        }
    }

    private void delWireSub(OfficialSubscribeBo officialSubscribeBo) {
        // 取消关注
        TaskData taskData = new TaskData(DEL_WIRESUB, officialSubscribeBo);
        LoadDataAsyncTaskEx loadTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.cancle_ordering));
        loadTask.execute();
    }

    /**
     * Opens the login screen when a follow or unfollow is tried while logged out; the extra value
     * is passed as it stands.
     */
    private void gotoLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("show_login_type", 5);
        startActivity(intent);
    }

    /**
     * Builds both lists and the empty view; must run before onNightModeChanged, which uses the
     * header and footer views created here.
     */
    private void initView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mOfficialSubAdapter = new OfficialSubListAdapter(mSubscribeInfosOfCateGory, getActivity(), this);
        lvBusiness = (ListView) mContentView.findViewById(R.id.listview);
        mBusinessHeader = inflater.inflate(R.layout.rec_list_header, null);
        TextView tvBusinessHeader = (TextView) mBusinessHeader.findViewById(R.id.tvListHeader);
        tvBusinessHeader.setText(R.string.subscribe_interest);
        // Headers are added as non-selectable, so they don't reach onItemClick as items.
        lvBusiness.addHeaderView(mBusinessHeader, null, false);
        lvBusiness.setAdapter(mOfficialSubAdapter);
        lvBusiness.setOnItemClickListener(this);
        mRecAdapter = new OfficialSubListAdapter(mRecShowCateGory, getActivity(), this);
        lvRec = (ListView) mContentView.findViewById(R.id.lvRec);
        mRecHeader = inflater.inflate(R.layout.rec_list_header, null);
        TextView tvRecHeader = (TextView) mRecHeader.findViewById(R.id.tvListHeader);
        tvRecHeader.setText(R.string.rec_hot);
        mRecFooter = inflater.inflate(R.layout.rec_list_footer, null);
        // Tapping the recommendation footer draws a fresh random subset from the already loaded
        // list, with no network request.
        mRecFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRecContent();
            }
        });
        lvRec.addHeaderView(mRecHeader, null, false);
        lvRec.addFooterView(mRecFooter, null, false);
        lvRec.setAdapter(mRecAdapter);
        lvRec.setOnItemClickListener(this);


        View emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        Button retryButton = (Button) mContentView.findViewById(R.id.refresh_btn);
        // Retry reruns the whole cache-then-network sequence.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        svMain = (ScrollView) mContentView.findViewById(R.id.svMain);
    }

    /**
     * Cache keys append the logged-in user id, so each user reads and writes a separate cached
     * copy of both lists.
     */
    private void loadData() {
        // Stays true only when neither cache held data; it decides whether the task shows a
        // loading message.
        boolean isGetData = true;
        // 订阅内容
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getActivity(), OFFICIAL_SUBSCRIBLIST_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
        if (null != entityCacheject && null != entityCacheject.getCacheData()) {
            List<Entity> tmpList = (List<Entity>) entityCacheject.getCacheData();
            mSubscribeInfosOfCateGory.clear();
            mSubscribeInfosOfCateGory.addAll(tmpList);
            mOfficialSubAdapter.notifyDataSetChanged(mSubscribeInfosOfCateGory);
            isGetData = false;
            setListViewHeightBasedOnChildren(lvBusiness);
        }
        // 推荐内容
        EntityCacheject entity = CacheDataManager.getDataFromCache(getActivity(), OFFICIAL_RECLIST_KEY  + LoginUserManager.getLoginedUserId(mConfiguration));
        if (null != entity && null != entity.getCacheData()) {
            List<Entity> tmpList = (List<Entity>) entity.getCacheData();
            mRecCateGory.clear();
            mRecCateGory.addAll(tmpList);
            changeRecContent();
            isGetData = false;
        }
        // Offline, whatever came from cache stays on screen; the empty view replaces everything
        // only when both lists are still empty.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            if (mSubscribeInfosOfCateGory.size() == 0 && mRecCateGory.size() == 0) {
                showNoNetView(true);
            } else {
                showNoNetView(false);
            }
        } else {
            showNoNetView(false);
            TaskData taskData = new TaskData(LOAD_CATEGORY_DATA_TYPE);
            // With cached content on screen, null is passed instead of the loading string, so the
            // refresh runs without that message.
            LoadDataAsyncTask loadTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, isGetData ? getString(R.string.loading) : null);
            loadTask.execute();
        }
    }

    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView listView, BaseAdapter baseAdapter) {
        listView.setNightModeChanged();
        EntityListView.initList(listView.getRefreshableView());
        listView.getRefreshableView().setDivider(null);
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the list a fixed height covering every row. getAdapter returns the wrapping adapter
     * once header or footer views exist, so headers and footers are counted too. Each row is
     * measured with unspecified specs and the divider height is added once per gap. Example: 4
     * recommendations plus header and footer make 6 rows, so 5 dividers are added.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {  //计算listView的所有条目的高度
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) { //计算所有条目
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);    //测量listView的所有条目
            totalHeight += listItem.getMeasuredHeight(); //获取到所有条目的高
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));//获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }

    /**
     * true hides the scrolling content and shows the no-network empty view; false does the
     * reverse.
     */
    private void showNoNetView(boolean isEmpty) {
        if (isEmpty) {
            svMain.setVisibility(View.GONE);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            svMain.setVisibility(View.VISIBLE);
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        }
    }

    /**
     * Receives the lists published by onGetAsyncLoadData: values[0] holds the subscription list
     * and values[1] the recommendations. A failed request still publishes two empty lists, so it
     * lands in the empty branches below.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object caller, Object... values) {
        TaskData taskData = (TaskData) caller;
        List<Entity> subscribeInfosOfCateGory = (List<Entity>) values[0];
        List<Entity> recCateGory = (List<Entity>) values[1];
        // Skipped once the fragment is no longer added, since the body needs getActivity().
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE && isAdded()) {
            Log.d(TAG, "==>> to judge the mSubscribeInfosOfCateGory size = " + mSubscribeInfosOfCateGory.size());
            String wonderfulActivities = getActivity().getResources().getString(R.string.wonderful_activities);
            // 去掉精彩活动项
            if (subscribeInfosOfCateGory.size() > 0) {
                int foundIndex = -1;
                for (int i = 0; i < subscribeInfosOfCateGory.size(); i++) {
                    OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) subscribeInfosOfCateGory.get(i);
                    if (wonderfulActivities.equals(officialSubscribeBo.getName())) {
                        foundIndex = i;
                        break;
                    }
                }
                if (foundIndex > -1) {
                    subscribeInfosOfCateGory.remove(foundIndex);
                }
                showNoNetView(false);
                mSubscribeInfosOfCateGory.clear();
                mSubscribeInfosOfCateGory.addAll(subscribeInfosOfCateGory);
                // 缓存数据
                CacheDataManager.setDataToCache(getActivity(), OFFICIAL_SUBSCRIBLIST_KEY + LoginUserManager.getLoginedUserId(mConfiguration), mSubscribeInfosOfCateGory);
                mOfficialSubAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(lvBusiness);
            } else {
                ContextUtils.showToast(getActivity(), R.string.loadfault);
                if (mSubscribeInfosOfCateGory.size() == 0) {
                    showNoNetView(true);
                }
            }
            // An empty recommendation list leaves the previous mRecCateGory and its shown subset
            // unchanged.
            if (recCateGory.size() > 0) {
                for (int i = 0; i < recCateGory.size(); i++) {
                    OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) recCateGory.get(i);
                    if (wonderfulActivities.equals(officialSubscribeBo.getName())) {
                        recCateGory.remove(officialSubscribeBo);
                    }
                }
                // 缓存推荐内容
                mRecCateGory.clear();
                mRecCateGory.addAll(recCateGory);
                CacheDataManager.setDataToCache(getActivity(), OFFICIAL_RECLIST_KEY + LoginUserManager.getLoginedUserId(mConfiguration), mRecCateGory);
                changeRecContent();
            }
        }
    }

    /**
     * Follow and unfollow buttons inside the rows report here; the clicked view's tag must hold
     * the row's OfficialSubscribeBo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_subscribe_text:
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_follow);
                if (LoginUserManager.isLogined(mConfiguration)) {
                    OfficialSubscribeBo officialSubscribeIndex = (OfficialSubscribeBo) v.getTag();
                    addWireSub(officialSubscribeIndex);
                } else {
                    // 未登录
                    gotoLoginActivity();
                }
                break;
            case R.id.txt_unsubscribe_text:
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_cancel_follow);
                if (LoginUserManager.isLogined(mConfiguration)) {
                    OfficialSubscribeBo officialSubscribeIndex = (OfficialSubscribeBo) v.getTag();
                    delWireSub(officialSubscribeIndex);
                } else {
                    // 未登录
                    gotoLoginActivity();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is read here, before the view is built, because loadData and the login
        // checks need it.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        // Registration here is paired with unregister in onDestroy; onEvent receives subscription
        // changes posted anywhere, including by this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_ralvonex_account_rec, container, false);
        initView();
        // Applies the current theme's backgrounds to the header and footer just created by
        // initView.
        onNightModeChanged();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the subscribe flag consistent in all three lists for the given account id; an event
     * type other than TYPE_SUB or TYPE_UNSUB changes no flag but still refreshes the adapters.
     */
    public void onEvent(TyAccountSubscribeEvent event) {
        String sourceId = event.getTyAccountId();
        if (null != mSubscribeInfosOfCateGory) {
            if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
                changeSubState(mSubscribeInfosOfCateGory, sourceId, false);
            } else if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB) {
                changeSubState(mSubscribeInfosOfCateGory, sourceId, true);
            }
            mOfficialSubAdapter.notifyDataSetChanged();
        }
        if (null != mRecCateGory) {
            if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
                changeSubState(mRecCateGory, sourceId, false);
                changeSubState(mRecShowCateGory, sourceId, false);
            } else if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB) {
                changeSubState(mRecCateGory, sourceId, true);
                changeSubState(mRecShowCateGory, sourceId, true);
            }
            mRecAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the work for all three task types and returns the server reply, which
     * onGetAsyncLoadDataCompleted receives as data.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask caller, Object data) {
        TaskData taskData = (TaskData) data;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            // Only the first page of PAGE_SIZE entries is requested; no further pages are fetched.
            int page = 1;
            List<Entity> subscribeInfosOfCateGory = new ArrayList<Entity>();
            List<Entity> recCateGory = new ArrayList<Entity>();
            ClientRecvObject clientRecvObject = NewMicrobbsConnector.getRecAndSubscribeList(getActivity(), user, page, PAGE_SIZE);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                OfficialRecSubList officialRecSubList = (OfficialRecSubList) clientRecvObject.getClientData();
                if (null != officialRecSubList) {
                    if (null != officialRecSubList.getListRec()) {
                        recCateGory.addAll(officialRecSubList.getListRec());
                    }
                    List<Entity> subscribeInfosOfCateGoryTmp = officialRecSubList.getListBusiness();
                    if (null != subscribeInfosOfCateGoryTmp) {
                        subscribeInfosOfCateGory.addAll(subscribeInfosOfCateGoryTmp);
                    }
                }
            }
            // Both lists are always published, empty when the request or its payload failed, so
            // the UI update runs even on failure.
            caller.publishProcessData(subscribeInfosOfCateGory, recCateGory);
            return clientRecvObject;
        } else if (taskData.getType() == ADD_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_sub_official_manage_open);
            OfficialSubscribeBo objectData = (OfficialSubscribeBo) taskData.getObjectData();
            // The follow request uses the entry's creator user id, while the local state updates
            // match entries by source id.
            return LiveConnector.followAnchor(getActivity(), user, objectData.getCreateUserId());
        } else if (taskData.getType() == DEL_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_sub_official_manage_cancel);
            OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) taskData.getObjectData();
            return LiveConnector.unFollowAnchor(getActivity(), user, officialSubscribeBo.getCreateUserId());
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object context) {
        TaskData taskData = (TaskData) context;
        taskData.getType();
    }

    /**
     * For a list load only re-measures lvBusiness; for follow and unfollow it updates local state
     * on success or shows the server's error.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object context, Object data) {
        TaskData taskData = (TaskData) context;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = (ClientRecvObject) data;
        int type = taskData.getType();
        if (type == LOAD_CATEGORY_DATA_TYPE) {
            setListViewHeightBasedOnChildren(lvBusiness);
        } else if (type == ADD_WIRESUB) {// 关注
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) taskData.getObjectData();
                // The same flag is set in the full recommendation list and in the shown subset, so
                // a later reshuffle keeps the new state.
                changeSubState(mSubscribeInfosOfCateGory, officialSubscribeBo.getSourceId(), true);
                changeSubState(mRecCateGory, officialSubscribeBo.getSourceId(), true);
                changeSubState(mRecShowCateGory, officialSubscribeBo.getSourceId(), true);
                mOfficialSubAdapter.notifyDataSetChanged();
                mRecAdapter.notifyDataSetChanged();
                // 关注成功，清楚数据库缓存
                NewMicrobbsBo newMicrobbsBo = NewMicobbsDBDataManager.queryItem(getActivity(), officialSubscribeBo.getSourceId(), user.getLoginId());
                if (null != newMicrobbsBo && newMicrobbsBo.isDeleted()) {
                    NewMicobbsDBDataManager.delete(getActivity(), newMicrobbsBo, user.getLoginId());
                }
                TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
                event.setTyAccountId(officialSubscribeBo.getSourceId());
                event.setType(TyAccountSubscribeEvent.SubType.TYPE_SUB);
                event.setObject(officialSubscribeBo);
                // Other listeners learn of the follow; this fragment also gets the event back in
                // onEvent, which sets the same flag again.
                EventBus.getDefault().post(event);
            } else {
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            }
        } else if (type == DEL_WIRESUB) {// 取消关注
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) taskData.getObjectData();
                changeSubState(mSubscribeInfosOfCateGory, officialSubscribeBo.getSourceId(), false);
                changeSubState(mRecCateGory, officialSubscribeBo.getSourceId(), false);
                changeSubState(mRecShowCateGory, officialSubscribeBo.getSourceId(), false);
                mOfficialSubAdapter.notifyDataSetChanged();
                mRecAdapter.notifyDataSetChanged();
                // Unlike the follow event, this one carries no entity object.
                TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
                event.setTyAccountId(officialSubscribeBo.getSourceId());
                event.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                EventBus.getDefault().post(event);
            } else {
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            }

        }
    }

    /**
     * Positions count the header row, and getItemAtPosition resolves them through the wrapping
     * adapter to the right entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) parent.getItemAtPosition(position);
        String sourceId = officialSubscribeBo.getSourceId();
        // Two fixed source ids open a forum module screen with a fixed module id; every other
        // entry opens the profile of its creator user id.
        if ("1411".equals(sourceId)) {
            ForumModule module = new ForumModule();
            module.setId("news");
            ActivityBuilder.showForumModuleActivity(getActivity(), module);
        } else if ("3962".equals(sourceId)) {
            ForumModule module = new ForumModule();
            module.setId("410");
            ActivityBuilder.showForumModuleActivity(getActivity(), module);
        } else {
            User user = new User();
            user.setLoginId(officialSubscribeBo.getCreateUserId());
            ActivityBuilder.showMyProfileActivity(getActivity(), user);
        }
    }

    /**
     * Re-applies backgrounds that depend on the current style; the empty view helper may not exist
     * yet when this runs.
     */
    @Override
    public void onNightModeChanged() {
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        mBusinessHeader.setBackgroundResource(StyleUtils.getListItemBgRes(getActivity()));
        mRecHeader.setBackgroundResource(StyleUtils.getListItemBgRes(getActivity()));
        mRecFooter.setBackgroundResource(StyleUtils.getListItemBgRes(getActivity()));
    }

    /**
     * Reloads on every resume, so cached lists show first and are then replaced by fresh data when
     * online.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
