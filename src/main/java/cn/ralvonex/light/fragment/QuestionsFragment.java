/*
 * Shows a forum question list for one category and keeps it in step with a per-user, per-category
 * cache. Each load starts in getServerData, which hands a TaskData carrying a load type to
 * LoadDataAsyncTaskEx. The task calls onGetAsyncLoadData, which reads the fresh cache or asks
 * ForumConnector for the list and publishes the result. onAsyncLoadUpdateDataProcess then merges
 * it into mQuestions by type: replace, put unseen items on top above a tips-bar marker, or append
 * unseen items. After a merge it rewrites the cache, and the completed and canceled callbacks set
 * the empty view. QuestionAdapter reads mQuestions directly and draws question rows and the
 * tips-bar row.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ListViewTipsBarEntity;
import cn.ralvonex.bo.QuestionBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BountyIconDrawablew;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.light.view.PreferRefreshView;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 答问列表
 */
public class QuestionsFragment extends BaseFragment implements AsyncLoadDataListenerEx, View.OnClickListener {

    private static final String TAG = QuestionsFragment.class.getSimpleName();
    /**
     * Base of the cache key; every read and write appends mUserId and then mTag, e.g. user 0 and
     * tag -1 give "QuestionsFragment_QUESTIONS0-1", so each user and category pair has its own
     * entry.
     */
    private static final String CACHE_KEY_QUESTIONS = TAG + "_QUESTIONS";
    /**
     * These type codes travel inside TaskData and pick the merge branch in
     * onAsyncLoadUpdateDataProcess.
     */
    private static final int TYPE_RELOAD_DATA = 1; // 强制刷新
    private static final int TYPE_LOAD_MORE_TOP = 2; // 加载更多（从顶部向下加载）
    private static final int TYPE_LOAD_MORE_BOTTOM = 3; // 加载更多（从底部向下加载）
    private static final int TYPE_LOAD_CACHE = 4; // 获取缓存数据
    /**
     * Initial or button-driven full load; merged like TYPE_RELOAD_DATA but without showing the
     * count tips.
     */
    private static final int TYPE_LOAD_DATA = 5;
    /**
     * Sent by the timer in showLoadCompleteTips to hide the top tips.
     */
    private static final int MESSAGE_DISMISS_TOPTIPS = 1001;
    private ConfigurationEx mCfg;
    private View mRootView; // 根视图
    /**
     * Stays 0 for a guest; 0 then goes into the cache key and the server request, and the tips
     * code treats it as not logged in.
     */
    private int mUserId; // 登陆用户的userId
    private boolean mIsLoginUser = false; // 是否是登陆的用户
    private PullToRefreshListView mListView; // 带拖拽刷新的ListView
    private QuestionAdapter mAdapter; // 适配器
    private View mEmptyView; // 空视图
    private View mFooter; // 脚标
    private EmptyViewHelper mEmptyViewHelper; // 空视图帮助
    /**
     * Backing list of the adapter; holds QuestionBo items and, after a top load, the single
     * mTipsBar marker.
     */
    private List<Entity> mQuestions; // 答问列表数据
    /**
     * One instance per fragment, so the top-load branch can remove the previous marker by
     * reference before inserting it again, leaving one marker in the list.
     */
    private ListViewTipsBarEntity mTipsBar; // 提示条
    private TextView mTopTips; // ListView顶部提示
    /**
     * Category id parsed from the "id" argument; stays -1 when the fragment has no arguments.
     */
    private int mTag = -1; // 分类标识

    /**
     * The timer thread may not touch views, so it posts here and the view is hidden on the
     * handler's thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DISMISS_TOPTIPS) {
                mTopTips.setVisibility(View.GONE);
            }
        }
    };

    /**
     * With a null type no arguments are set, so mTag keeps -1; only "id" is read back in the code
     * shown.
     */
    public static QuestionsFragment getInstance(QuestionType questionType) {
        QuestionsFragment questionsFragment = new QuestionsFragment();
        if (questionType != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", questionType.getId());
            bundle.putString("name", questionType.getName());
            questionsFragment.setArguments(bundle);
        }
        return questionsFragment;
    }

    /**
     * 从服务器端获取数据
     *
     * @param type 类型
     */
    private void getServerData(int type) {
        // Cache loads read local storage only, so they go ahead offline; every other type stops
        // here with the no-network view and a toast.
        if (!ContextUtils.checkNetworkConnection(getActivity()) && type != TYPE_LOAD_CACHE) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return;
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        }
        // Hides the previous tips before each load; for a guest the tips also become clickable,
        // and onClick opens the login screen.
        mTopTips.setVisibility(View.GONE);
        if (mUserId == 0) {
            mTopTips.setOnClickListener(this);
        }
        // The type set here is read back in onGetAsyncLoadData and onAsyncLoadUpdateDataProcess to
        // choose the source and the merge rule.
        TaskData task = new TaskData(type);
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(getActivity(), mCfg, this, task, null);
        loadDataAsyncTaskEx.execute();
    }

    /**
     * 初始化界面
     *
     * @param inflater           打气筒
     * @param container          容器
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        // When nobody is logged in mUserId keeps 0.
        if (LoginUserManager.isLogined(mCfg)) {
            mUserId = LoginUserManager.getLoginUser(mCfg).getLoginId();
        }
        // Created before the adapter because every adapter method reads this list.
        mQuestions = new ArrayList<Entity>();
        mRootView = inflater.inflate(R.layout.fragment_questions, container, false);
        mEmptyView = mRootView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mAdapter = new QuestionAdapter();
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        // Pull-down runs a top load; when refresh refuses because the device is offline, the
        // header is closed at once so the spinner does not hang.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refresh(TYPE_LOAD_MORE_TOP)) {
                    mListView.setTag(Boolean.TRUE);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getServerData already shows the offline toast; the extra check only closes the
                // pull-up spinner, which no task will finish.
                getServerData(TYPE_LOAD_MORE_BOTTOM);
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops within three rows of the end, e.g. with 20 rows a
                // last visible position of 17 or more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 3) {
                    // A footer count of one is the state before mFooter is added, since the bottom
                    // branch adds it only at that count, so the no-more-data footer stops auto
                    // loading; more than 4 items keeps short lists from loading on their own.
                    if (((ListView) mListView.getRefreshableView()).getFooterViewsCount() == 1 && mQuestions.size() > 4) {
                        getServerData(TYPE_LOAD_MORE_BOTTOM);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Do nothing
            }
        });
        mTopTips = (TextView) mRootView.findViewById(R.id.top_tips);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tips-bar row is not a QuestionBo, so tapping it starts a header refresh
                // instead of opening a note.
                Entity item = (Entity) adapterView.getItemAtPosition(position);
                if (item instanceof QuestionBo) {
                    QuestionBo questionBo = (QuestionBo) item;
                    ForumNote forumNote = new ForumNote();
                    forumNote.setCategoryName(questionBo.getSection());
                    forumNote.setCategoryId(questionBo.getSectionId());
                    forumNote.setNoteId(questionBo.getNoteId());
                    ActivityBuilder.openNoteActivity(getActivity(), mCfg, forumNote);
                } else {
                    mListView.showHeaderRefreshing();
                }
            }
        });
        // Built once and reused: added when a bottom load finds nothing new and removed after a
        // top load adds items.
        mFooter = View.inflate(getContext(), R.layout.note_footer_info, null);
        TextView footerTextView = (TextView) mFooter.findViewById(R.id.textViewInfo);
        footerTextView.setText(R.string.note_footer_no_more_data);
        mFooter.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        Button btnRefresh = (Button) mRootView.findViewById(R.id.refresh_btn);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs a full load; when offline, refresh only shows a toast.
                refresh(TYPE_LOAD_DATA);
            }
        });
    }

    /**
     * 加载数据完成
     * @param questionSize  答问数量
     */
    private void showLoadCompleteTips(int questionSize) {
        // A guest gets a login prompt that stays visible, with no timer; a logged-in user gets a
        // count or no-more-data text that hides after two seconds.
        mTopTips.setVisibility(View.VISIBLE);
        if (mUserId == 0) {
            mTopTips.setText(getString(R.string.questions_top_not_login_tips));
        } else {
            if (questionSize == 0) {
                mTopTips.setText(getString(R.string.data_nor_more_tips));
            } else {
                mTopTips.setText(getString(R.string.questions_top_tips, questionSize));
            }
            // A new Timer per call; it runs on its own thread, so it posts to uiHandler instead of
            // touching mTopTips.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // setTarget followed by sendToTarget delivers the message to uiHandler's
                    // handleMessage.
                    Message message = new Message();
                    message.setTarget(uiHandler);
                    message.what = MESSAGE_DISMISS_TOPTIPS;
                    message.sendToTarget();
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is acted on; a cancelled login leaves the guest state as it
        // was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_LOGIN) {
            mTopTips.setVisibility(View.GONE);
            // Takes the new login id and does a top load, which merges this user's questions above
            // the current list, deduplicated by note id.
            mUserId = LoginUserManager.getLoginUser(mCfg).getLoginId();
            getServerData(TYPE_LOAD_MORE_TOP);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object dataObj, Object... values) {
        // dataObj is the TaskData given to the task; values[0] is the list published by
        // onGetAsyncLoadData.
        TaskData taskData = (TaskData) dataObj;
        List<Entity> newQuestions = (List) values[0];
        int type = taskData.getType();
        switch (type) {
            case TYPE_RELOAD_DATA: // 强制刷新数据
            case TYPE_LOAD_CACHE: // 加载缓存数据
            case TYPE_LOAD_DATA:
                // A null or empty list keeps the current rows and cache; only a forced reload
                // shows the count tips.
                if (newQuestions != null && newQuestions.size() != 0) {
                    if (taskData.getType() == TYPE_RELOAD_DATA) {
                        showLoadCompleteTips(newQuestions.size());
                    }
                    mQuestions.clear();
                    mQuestions.addAll(newQuestions);
                    mAdapter.notifyDataSetChanged();
                    // The list was just replaced with the fetched one, so the cache gets exactly
                    // those items without a tips bar.
                    CacheDataManager.setDataToCache(getActivity(), CACHE_KEY_QUESTIONS + mUserId + mTag, (Serializable) mQuestions);
                }
                break;
            case TYPE_LOAD_MORE_TOP: // 加载更多（从顶部向下加载）
                // A null list here shows the no-connection toast and changes nothing.
                if (newQuestions == null) {
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                    return;
                }

                // Keeps each new entry whose note id matches no existing QuestionBo; the new
                // entries are cast to QuestionBo. Example: existing ids 5,4,3 and new 7,6,5 give
                // addCount 2 with [7,6].
                if (newQuestions.size() > 0) {
                    List<Entity> tempQuestions = new ArrayList<>();
                    List<Entity> contrastQuestions = new ArrayList<>();
                    int addCount = 0; // 需要增加的数量
                    boolean isFoundtarget; // 定义自定义搜索结果是否成功的boolean变量
                    for (Entity entry : newQuestions) {
                        isFoundtarget = false;
                        for (Entity existingEntry : mQuestions) {
                            if (existingEntry instanceof QuestionBo && ((QuestionBo) existingEntry).getNoteId() == ((QuestionBo) entry).getNoteId()) {
                                isFoundtarget = true;
                                break;
                            }
                        }
                        if (isFoundtarget == false) {
                            addCount = addCount + 1;
                            contrastQuestions.add(entry);
                        }
                    }
                    // Called before the zero check, so a top load that brings nothing new still
                    // shows the no-more-data tips to a logged-in user.
                    showLoadCompleteTips(addCount);
                    if (addCount == 0) {
                        return;
                    }

                    // New order is unseen items, the marker, then the old items minus the old
                    // marker; in the example the list becomes [7,6,bar,5,4,3], so the bar marks
                    // where earlier rows begin.
                    tempQuestions.addAll(contrastQuestions);
                    tempQuestions.add(mTipsBar);
                    mQuestions.remove(mTipsBar);
                    tempQuestions.addAll(mQuestions);
                    mQuestions.clear();
                    mQuestions.addAll(tempQuestions);
                    mAdapter.notifyDataSetChanged();
                    // Only QuestionBo items are cached, so the marker never enters the cache.
                    // Afterwards the no-more-data footer is removed, which lets scroll-triggered
                    // bottom loads run again.
                    List<Entity> cacheQuestions = new ArrayList<>();
                    for (Entity entity : mQuestions) {
                        if (entity instanceof QuestionBo) {
                            cacheQuestions.add(entity);
                        }
                    }
                    CacheDataManager.setDataToCache(getActivity(), CACHE_KEY_QUESTIONS + mUserId + mTag, (Serializable) cacheQuestions);
                    ((ListView) mListView.getRefreshableView()).removeFooterView(mFooter);
                }
                break;
            case TYPE_LOAD_MORE_BOTTOM:
                if (newQuestions == null) {
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                    return;
                }

                // Same note-id filter as the top branch, but unseen items go at the end and no
                // marker is added.
                List<Entity> articleBOs = new ArrayList<>();
                boolean isFoundtarget; // 定义自定义搜索结果是否成功的boolean变量
                for (Entity entry : newQuestions) {
                    isFoundtarget = false;
                    for (Entity existingEntry : mQuestions) {
                        if (existingEntry instanceof QuestionBo && ((QuestionBo) existingEntry).getNoteId() == ((QuestionBo) entry).getNoteId()) {
                            isFoundtarget = true;
                            break;
                        }
                    }
                    if (isFoundtarget == false) {
                        articleBOs.add(entry);
                    }
                }
                // If nothing new arrived, the footer is added once; the count check keeps it from
                // being added twice, and its presence stops scroll-triggered loads.
                if (articleBOs.size() != 0) {
                    mQuestions.addAll(articleBOs);
                    mAdapter.notifyDataSetChanged();
                    List<Entity> cacheQuestions = new ArrayList<>();
                    for (Entity entity : mQuestions) {
                        if (entity instanceof QuestionBo) {
                            cacheQuestions.add(entity);
                        }
                    }
                    CacheDataManager.setDataToCache(getActivity(), CACHE_KEY_QUESTIONS + mUserId + mTag, (Serializable) cacheQuestions);
                } else {
                    if (((ListView) mListView.getRefreshableView()).getFooterViewsCount() == 1) {
                        mListView.getRefreshableView().addFooterView(mFooter);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // For row views, the tag holds the row's QuestionBo, set on each bind in getView.
        switch (v.getId()) {
            case R.id.top_tips:
                // The result comes back through onActivityResult with ACTIVITY_RESULT_LOGIN as the
                // request code.
                ActivityBuilder.showLoginActivityForResult(getActivity(), 2, ActivityBuilder.ACTIVITY_RESULT_LOGIN);
                break;
            case R.id.avatar:
            case R.id.author:
                QuestionBo questionBo = (QuestionBo) v.getTag();
                User user = new User();
                user.setUserName(questionBo.getAuthor());
                user.setLoginId(questionBo.getAuthorId());
                ActivityBuilder.showProfileActivity(getActivity(), user);
                break;
            case R.id.section:
                QuestionBo sectionQuestion = (QuestionBo) v.getTag();
                ForumModule forumModule = new ForumModule();
                forumModule.setId(sectionQuestion.getSectionId());
                forumModule.setName(sectionQuestion.getSection());
                ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made once per instance so every top-load merge inserts and removes the same marker.
        mTipsBar = new ListViewTipsBarEntity();
        super.onCreate(savedInstanceState);
        mCfg = ApplicationController.getConfiguration(getContext());
    }

    /**
     * Picks the first load: a fresh, non-empty cache gives a cache load, otherwise a full network
     * load, or the network-error view when offline.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads a numeric "id" string from the arguments. getInstance sets no arguments for a
        // null QuestionType, so mTag then keeps its default; a non-numeric id makes parseInt throw.
        if (getArguments() != null) {
            mTag = Integer.parseInt((String) getArguments().get("id"));
        }

        // initView must run first because onNightModeChanged uses mTopTips, mListView and
        // mAdapter.
        initView(inflater, container);
        onNightModeChanged();

        // Cache younger than one hour is used. Example: saved 30 minutes ago with 10 items leads
        // to TYPE_LOAD_CACHE; saved two hours ago leads to TYPE_LOAD_DATA.
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getActivity(), CACHE_KEY_QUESTIONS + mUserId + mTag);
        // 如果缓存时间在1小时内则读取缓存数据，否则刷新数据
        if (entityCacheject != null && entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
            List<Entity> listEntity = (List<Entity>) entityCacheject.getCacheData();
            boolean cacheIsExist = listEntity != null && listEntity.size() != 0;
            if (cacheIsExist) {
                getServerData(TYPE_LOAD_CACHE);
            } else {
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.setNetworkErrorView(true);
                } else {
                    refresh(TYPE_LOAD_DATA);
                }
            }
        } else {
            if (!ContextUtils.checkNetworkConnection(getActivity())) {
                mEmptyViewHelper.setNetworkErrorView(true);
            } else {
                refresh(TYPE_LOAD_DATA);
            }
        }

        return mRootView;
    }

    /**
     * The server path publishes the list and returns it; a failed or unsuccessful request returns
     * null, which the completed callback shows as a network error.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object dataObj) {
        // 看是否是加载缓存数据, 如果是则直接读取缓存
        TaskData taskData = (TaskData) dataObj;
        if (taskData.getType() != TYPE_LOAD_CACHE) {
            ClientRecvObject clientRecvObject = ForumConnector.getQuestionList(getActivity(), mUserId, mTag);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                List<QuestionBo> questionBos = (List<QuestionBo>) clientRecvObject.getClientData();
                loadDataAsyncTask.publishProcessData(questionBos);
                return questionBos;
            }
        } else {
            // The cache is read again because it can expire between onCreateView and this call; a
            // missing or expired entry returns null.
            EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getActivity(), CACHE_KEY_QUESTIONS + mUserId + mTag);
            // 如果缓存时间在1小时内则读取缓存数据
            if (entityCacheject != null && entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
                List<QuestionBo> questions = (ArrayList<QuestionBo>) entityCacheject.getCacheData();
                boolean cacheIsExist = questions != null && questions.size() != 0;
                if (cacheIsExist) {
                    // The second value Boolean.TRUE is not read by onAsyncLoadUpdateDataProcess in
                    // this class.
                    loadDataAsyncTask.publishProcessData(entityCacheject.getCacheData(), Boolean.TRUE);
                }

                // An empty but fresh cache returns an empty list rather than null, so completion
                // shows the no-more-data tip, not the error view.
                return questions;
            }
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object dataObj) {
        // Ends the pull spinner, then shows the no-network view when offline and the generic error
        // view otherwise.
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            mEmptyViewHelper.setErrorEmptyView();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object dataObj, Object result) {
        // 加载完成
        mListView.OnRefreshSuccess();
        // Any non-null result, even an empty one, counts as success and sets the no-more-data tip;
        // null means the fetch failed.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            if (((List<QuestionBo>) result) != null) {
                mEmptyViewHelper.setNetworkErrorView(false);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.data_nor_more_tips);
            } else {
                mEmptyViewHelper.setNetworkErrorView(true);
                mEmptyViewHelper.setTipText(R.string.note_empty_network);
                ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        // Re-applies style-dependent colors; notifying the adapter redraws rows, and getView sets
        // row colors on every bind.
        mTopTips.setBackgroundColor(StyleUtils.getColor(getActivity(), R.color.color_1f1f1f, R.color.color_cbe2f4));
        mListView.setNightModeChanged();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载最新的数据
     *
     * @return 返回true加载刷新否则不刷新
     */
    public boolean refresh(int type) {
        // Returns false when offline so the pull-down handler can close its header at once;
        // getServerData would otherwise return with the header still spinning.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return false;
        }

        getServerData(type);
        return true;
    }

    /**
     * 答问Adapter
     */
    class QuestionAdapter extends BaseAdapter {

        /**
         * These ids must stay below getViewTypeCount (2) so the list recycles views by type.
         */
        int ITEM_TYPE_QUESTION = 0;
        int ITEM_TYPE_TIPS_BAR = 1;

        @Override
        public int getCount() {
            return mQuestions.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler reads the item by position, not by id.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Entity entity = mQuestions.get(position);
            if (entity instanceof ListViewTipsBarEntity) {
                return ITEM_TYPE_TIPS_BAR;
            } else {
                return ITEM_TYPE_QUESTION;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Views are recycled per type, so a question row's tag is always a ViewHolder; tips
            // rows get no holder, and viewHolder is only read in the question branch.
            int viewType = getItemViewType(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                if (viewType == ITEM_TYPE_QUESTION) {
                    convertView = View.inflate(getActivity(), R.layout.item_question, null);
                    viewHolder = new ViewHolder();
                    viewHolder.author = (TextView) convertView.findViewById(R.id.author);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.section = (TextView) convertView.findViewById(R.id.section);
                    viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
                    viewHolder.avatar = (CircleAvatarImageView) convertView.findViewById(R.id.avatar);
                    viewHolder.divider = convertView.findViewById(R.id.divider);
                    // Listeners are attached once per inflated row, while the tags are reset on
                    // every bind below, so a recycled row always points to its current item.
                    viewHolder.section.setOnClickListener(QuestionsFragment.this);
                    viewHolder.author.setOnClickListener(QuestionsFragment.this);
                    viewHolder.avatar.setOnClickListener(QuestionsFragment.this);
                    convertView.setTag(viewHolder);
                } else {
                    convertView = new PreferRefreshView(getActivity(), mCfg);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewType == ITEM_TYPE_QUESTION) {
                QuestionBo questionBo = (QuestionBo) mQuestions.get(position);
                viewHolder.author.setText(questionBo.getAuthor());
                viewHolder.section.setText(questionBo.getSection());
                viewHolder.tips.setText(getString(R.string.question_tips, questionBo.getCount()));
                // A reward status of 1 puts a bounty icon before the title. The money string is
                // parsed to double, rebuilt as BigDecimal and truncated by intValue, e.g. "12.80"
                // gives 12.8 and then 12; a non-numeric string throws.
                if (questionBo.getRewardStatus() == 1){
                    double qDbMoney = Double.parseDouble(questionBo.getRewardMoney());
                    BigDecimal regDbMoney = new BigDecimal(String.valueOf(qDbMoney));
                    int money = regDbMoney.intValue();

                    Drawable mdrawable = null;
                    BountyIconDrawablew bountyIconDrawablew = new BountyIconDrawablew(getContext());
                    bountyIconDrawablew.setNumText(String.valueOf(money));
                    String q_a = getContext().getResources().getString(R.string.q_a);
                    // The q_a text is a placeholder at the start; the image span below covers
                    // exactly its length, so the icon takes its place and the title follows.
                    SpannableString s = new SpannableString(q_a +questionBo.getTitle());

                    mdrawable = bountyIconDrawablew;
                    // The span needs bounds to size the drawable; the intrinsic size is used as
                    // is.
                    mdrawable.setBounds(0, 0, mdrawable.getIntrinsicWidth(),
                            mdrawable.getIntrinsicHeight());
                    s.setSpan(new VerticalImageSpan(mdrawable), 0, getContext().getResources().getString(R.string.q_a).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.title.setText(s);
                }else{
                    viewHolder.title.setText(questionBo.getTitle());
                }

                // Colors are set on every bind so a style change followed by notifyDataSetChanged
                // recolors recycled rows.
                viewHolder.author.setTextColor(StyleUtils.getColor(getActivity(), R.color.color_969696, R.color.color_333333));
                viewHolder.title.setTextColor(StyleUtils.getColor(getActivity(), R.color.color_888888, R.color.color_000000));
                viewHolder.section.setTextColor(StyleUtils.getColor(getActivity(), R.color.color_555555, R.color.color_aaaaaa));
                viewHolder.tips.setTextColor(StyleUtils.getColor(getActivity(), R.color.color_555555, R.color.color_aaaaaa));
                viewHolder.divider.setBackgroundResource(StyleUtils.getSectionLine(getActivity()));
                AvatarImageUtils.showNoteContentAvatar(getActivity(), viewHolder.avatar, questionBo.getAuthorId(), null);
                viewHolder.author.setTag(questionBo);
                viewHolder.section.setTag(questionBo);
                viewHolder.avatar.setTag(questionBo);
            } else {
                PreferRefreshView preferRefreshView = (PreferRefreshView) convertView;
                // The tips row is drawn by PreferRefreshView from the marker entity and its
                // position.
                preferRefreshView.bindView(mQuestions.get(position), position);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two ITEM_TYPE values used in getItemViewType.
            return 2;
        }

        /**
         * Keeps a question row's child views so findViewById runs only when the row is inflated.
         */
        class ViewHolder {
            TextView author;
            TextView title;
            TextView section;
            TextView tips;
            CircleAvatarImageView avatar;
            View divider;
        }
    }
}
