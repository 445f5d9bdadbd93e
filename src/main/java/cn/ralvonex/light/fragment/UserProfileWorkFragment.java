/*
 * Shows a user's published works as a grid of videos with a header showing the total count, loaded
 * a page at a time. onCreateView starts page 1 with the cache allowed, so a cached copy can be
 * published before the network result. refresh() and pull-up instead load straight from the
 * network. Each published result reaches onAsyncLoadUpdateDataProcess, which clears the list on
 * page 1 and otherwise appends, and records the page index. mNextPageEnabled, set from whether the
 * last page had items, decides whether pull-up fetches the next page. The completion callback then
 * picks the empty-view state from connectivity and the response's success.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserProfileWorksAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.bo.UserProfileListAllInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshGridViewWithHeaderAndFooter;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.GridViewWithHeaderAndFooter;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心，作品列表
 */
public class UserProfileWorkFragment extends BaseFragment implements
        AsyncLoadDataListenerEx, AdapterView.OnItemClickListener {
    private static final String TAG = UserProfileWorkFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreateView; used for requests, the cache key and the adapter.
     */
    private int mUserId;
    private View mHeaderView;
    private View mContentView;
    /**
     * Set from the last published page: true when it had any items, so paging stops only after an
     * empty page.
     */
    private boolean mNextPageEnabled;
    private ConfigurationEx mConfiguration;
    private static final int TYPE_LOAD_WORKS = 0;
    private PullToRefreshGridViewWithHeaderAndFooter mGridView;
    private List<Entity> entityList = new ArrayList<>();
    private UserProfileWorksAdapter mAdapter;
    /**
     * Per-user key written after every successful response, whatever page it was.
     */
    private String workListCacheKey = "";
    private TextView numberTextView;

    private EmptyViewHelper mEmptyViewHelper;

    /**
     * Index of the last page applied to the list; pull-up asks for this plus one.
     */
    private int currentPageIndex = 1;

    public UserProfileWorkFragment() {
    }

    /**
     * Copies the fields the note screen needs into a new ForumNote and wraps the item's video as a
     * single-item list typed "vision". Any other entity type yields an empty note.
     */
    private ForumNote convertToForumNote(Entity entity) {
        ForumNote forumNote = new ForumNote();
        if (entity instanceof RalvonexAccountListInfoBo) {
            RalvonexAccountListInfoBo infoBo = (RalvonexAccountListInfoBo) entity;
            forumNote.setTitle(infoBo.getTitle());
            forumNote.setCategoryId(infoBo.getItemId());
            forumNote.setNoteId(Integer.valueOf(infoBo.getBbsId()));
            forumNote.setAuthor(infoBo.getCreateUser());
            forumNote.setAuthorId(infoBo.getCreateUserId());
            ArrayList<VideoInfo> videos = new ArrayList<>();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setVideoUrl(infoBo.getVideoUrl());
            videoInfo.setVideoId(infoBo.getIndexId());
            videos.add(videoInfo);
            forumNote.setVideoInfoList(videos);
            forumNote.setVideoType("vision");
        }
        return forumNote;
    }

    /**
     * 初始化头部视图
     */
    private View initHeaderView() {
        // No parent is given to the inflater, so the header's layout params come from the grid
        // when it is added.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_profile_article_header, null);
        numberTextView = (TextView) headerView.findViewById(R.id.tv_number);
        numberTextView.setText(getString(R.string.all_works));
        return headerView;
    }

    private void initialView() {
        mHeaderView = initHeaderView();
        mGridView = (PullToRefreshGridViewWithHeaderAndFooter) mContentView.findViewById(R.id.gridview);
        // Only pull-from-end is enabled, so the pull-down handler below is never triggered; a full
        // reload goes through the refresh button.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView.getRefreshableView().addHeaderView(mHeaderView);

        mGridView.setOnItemClickListener(this);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // Example: after page 3 returned items, pull-up asks for page 4. After an empty
                // page it shows a "no more" toast and ends the pull.
                if (mNextPageEnabled) {
                    int pageIndex = currentPageIndex + 1;
                    loadListData(false, pageIndex, false);
                } else {
                    ContextUtils.showToast(getActivity(), R.string.no_more, 0);
                    mGridView.OnRefreshSuccess();
                }
            }
        });

        // The adapter wraps entityList by reference, so later changes to the list show after
        // notifyDataSetChanged.
        mAdapter = new UserProfileWorksAdapter(getActivity(), entityList, mUserId);
        mGridView.setAdapter(mAdapter);
        View emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // The empty view starts disabled; its state is set later by onGetAsyncLoadDataCompleted.
        mEmptyViewHelper.setViewEnabled(false);
        mGridView.setEmptyView(emptyView);
        Button refreshBtn = (Button) mContentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Page 1 with refresh set, so the cache is skipped and a progress dialog is shown.
        loadListData(true, 1, true);
    }

    private void loadListData(boolean refresh, int pageIndex, boolean isShowProgress) {
        // No extra object is carried. The third argument marks the task as a refresh, which
        // onGetAsyncLoadData checks on page 1.
        TaskData taskData = new TaskData(TYPE_LOAD_WORKS, null, refresh);
        taskData.setPageIndex(pageIndex);
        if (isShowProgress) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
        }

    }

    /**
     * The id goes in the arguments under "constant_userid", which onCreateView reads.
     */
    public static UserProfileWorkFragment newInstance(int userId) {
        UserProfileWorkFragment fragment = new UserProfileWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("constant_userid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... processData) {
        TaskData task = (TaskData) taskData;
        int taskType = task.getType();
        // Results that arrive after the fragment is detached are dropped so no views or resources
        // are touched.
        if (!isAdded()) {
            return;
        }

        if (taskType == TYPE_LOAD_WORKS) {
            UserProfileListAllInfoBo userProfileListAllInfoBo = (UserProfileListAllInfoBo) processData[0];
            List<Entity> infoList = userProfileListAllInfoBo.getList();
            // Taken from the task, so a cached and a network page 1 both reset the index to 1.
            currentPageIndex = task.getPageIndex();
            // Page 1 resets the list and updates the header count. A null list becomes empty, so
            // mNextPageEnabled turns false.
            if (task.getPageIndex() == 1) {
                numberTextView.setText(String.format(getString(R.string.all_works_number), userProfileListAllInfoBo.getVideosCount()));
                entityList.clear();
                Log.d(TAG, "page index 1");
                if (infoList == null) {
                    Log.d(TAG, "infoList == null");
                    infoList = new ArrayList<>();
                }
            }

            // On later pages a null list leaves mNextPageEnabled as it was.
            if (infoList != null) {
                mNextPageEnabled = infoList.size() > 0;
            }

            // An empty page adds nothing and skips the success signal, but the indicator below is
            // still stopped.
            if (infoList != null && infoList.size() > 0) {
                entityList.addAll(infoList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new UserProfileWorksAdapter(getActivity(), entityList, mUserId);
                    mGridView.setAdapter(mAdapter);
                }
                mGridView.OnRefreshSuccess();
            }
            mGridView.onRefreshComplete();

            // After a first page, the grid is scrolled back to the top once layout has run, hence
            // the post.
            if (task.getPageIndex() == 1) {
                mGridView.getRefreshableView().post(new Runnable() {

                    @Override
                    public void run() {
                        mGridView.getRefreshableView().requestFocus();
                        mGridView.getRefreshableView().setSelection(0);
                    }
                });
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; every load and network request uses it.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_user_profile_work, container, false);
        Bundle bundle = getArguments();
        mUserId = bundle.getInt("constant_userid");
        // Built per user, so each user's works are cached separately.
        workListCacheKey = "user_profile_id_only_work_list_cache_" + mUserId;
        initialView();
        // The first load may use the cache, so stored works can show before the network answers.
        loadListData(false, 1, true);
        onNightModeChanged();
        return mContentView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskData) {
        // Null task data or a detached fragment returns null without any request.
        if (taskData == null) {
            return null;
        }
        TaskData task = (TaskData) taskData;
        int taskType = task.getType();
        ClientRecvObject clientRecvObject = null;
        if (!isAdded()) {
            return null;
        }
        if (taskType == TYPE_LOAD_WORKS) {

            if (task.getPageIndex() == 1) {
                // A refresh skips the cache; the first load publishes the cached page before
                // fetching.
                if (task.isRefresh()) {
                    clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, 1, true, LoginUserManager.getLoginUser(mConfiguration));
                    Log.d(TAG, "hhhh---LIST refresh init");
                } else {
                    EntityCacheject cache = CacheDataManager.getDataFromCache(getActivity(), workListCacheKey);
                    if (cache != null && cache.getCacheData() != null) {
                        loadDataAsyncTask.publishProcessData((UserProfileListAllInfoBo) cache.getCacheData());
                        Log.d(TAG, "hhhh---LIST cache init");
                    }
                    clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, 1, true, LoginUserManager.getLoginUser(mConfiguration));
                }
            } else {
                // Later pages always come from the network with the task's page index and a page
                // size of 20.
                clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, task.getPageIndex(), true, LoginUserManager.getLoginUser(mConfiguration));
            }
            // Any successful response is cached under the single per-user key and then published,
            // so a page 1 load can publish twice: cache, then network.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserProfileListAllInfoBo userProfileListAllInfoBo = (UserProfileListAllInfoBo) clientRecvObject.getClientData();
                //缓存返回的数据
                CacheDataManager.setDataToCache(getActivity(), workListCacheKey, userProfileListAllInfoBo);
                loadDataAsyncTask.publishProcessData(userProfileListAllInfoBo);
            }
        }
        return clientRecvObject;
    }

    /**
     * Only stops the indicator; the list and the empty view are left unchanged.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        TaskData task = (TaskData) taskData;
        int taskType = task.getType();
        if (!isAdded()) {
            return;
        }
        if (taskType == TYPE_LOAD_WORKS) {
            mGridView.onRefreshComplete();
        }
    }

    /**
     * Only for attached fragments and TYPE_LOAD_WORKS tasks.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object returnObject) {
        TaskData task = (TaskData) taskData;
        int taskType = task.getType();
        ClientRecvObject clientRecvObject = (ClientRecvObject) returnObject;
        if (!isAdded()) {
            return;
        }
        if (taskType == TYPE_LOAD_WORKS) {
            mGridView.onRefreshComplete();
            // The empty-view state is chosen in this order: no connection, then a failed or
            // missing response, then the plain empty state.
            if (!ContextUtils.checkNetworkConnection(getActivity())) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    mEmptyViewHelper.setNetworkErrorView(true);
                } else {
                    mEmptyViewHelper.setNetworkErrorView(false);
                    mEmptyViewHelper.setErrorEmptyView();
                }
            }
        }
    }

    /**
     * Opens the note screen for account list items; other items, such as a header position, are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //头部视图占用的位置偏移由外层适配器处理
        Object object = parent.getItemAtPosition(position);
        if (object instanceof RalvonexAccountListInfoBo) {
            RalvonexAccountListInfoBo infoBo = (RalvonexAccountListInfoBo) object;
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convertToForumNote(infoBo));
        }
    }

    /**
     * numberTextView is used without a null check, so this must run after initialView has built
     * the header; onCreateView calls it only then.
     */
    @Override
    public void onNightModeChanged() {
        // The header background color follows the day or night theme.
        numberTextView.setBackgroundResource(StyleUtils.applyDrawableToView(getActivity(), R.color.color_efefef,
                R.color.sectionline_night_bg));
        if (mGridView != null) {
            mGridView.setNightModeChanged();
        }

        if (entityList.size() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }
}
