/*
 * Shows a paged list of reward questions with covers, optional voice clips and author links,
 * loaded through LoadDataAsyncTaskEx and cached per user and page. A load starts in getServerData
 * with a TYPE_* code carried in TaskData. onGetAsyncLoadData then fetches from ForumConnector or
 * reads CacheDataManager and hands the list to onAsyncLoadUpdateDataProcess, which replaces or
 * appends to mAnswers. It also returns the list to onGetAsyncLoadDataCompleted, which sets the
 * empty view. mAnswers backs both AnswerAdapter and the voice callbacks, which find a row by voice
 * id and keep play state on the AnswerBo so rebound rows show it.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.QuestionBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.AudioPlayView;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.light.view.PreferRefreshView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.view.VoiceLinearLayout;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 问答帖Activity
 */
public class AnswersActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener,
        AudioPlayer.IPlayListener {

    private static final String TAG = AnswersActivity.class.getSimpleName();
    /**
     * Cache keys are this prefix followed by mUserId and then mPageIndex; for example, user 0 and
     * page 1 give the prefix plus "01".
     */
    private static final String CACHE_KEY_QUESTIONS = TAG + "_QUESTIONS";
    /**
     * Load types are packed into a TaskData in getServerData and read back in onGetAsyncLoadData
     * and onAsyncLoadUpdateDataProcess; reload, cache and load-data replace the list, while
     * load-more appends to it.
     */
    private static final int TYPE_RELOAD_DATA = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_LOAD_CACHE = 3;
    private static final int TYPE_LOAD_DATA = 4;
    /**
     * Message code that the timer in showLoadCompleteTips sends to uiHandler to hide the top tips.
     */
    private static final int MESSAGE_DISMISS_TOPTIPS = 1001;

    private ConfigurationEx mCfg;
    private PullToRefreshListView mListView;
    private View mEmptyView;
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Read once in onCreate and passed to AudioUtils.checkAndPlay when a voice clip is tapped.
     */
    private User mLoginUser;
    private boolean mIsLoginUser = false;
    /**
     * Backing list for AnswerAdapter and for the voice-id lookup; every change in
     * onAsyncLoadUpdateDataProcess is followed by notifyDataSetChanged.
     */
    private List<Entity> mAnswers;
    /**
     * One-based number of the next page to fetch; each network fetch increments it and the refresh
     * handlers reset it to 1.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private ImageLoader mImageLoader = null;
    /**
     * "No more data" footer, added when a load-more returns an empty page and removed when the
     * list is replaced.
     */
    private View mFooter;
    private AnswerAdapter mAdapter;
    private DisplayImageOptions mOptions;
    private AudioLocalManager mAudioLocalManager;
    /**
     * Voice id of the clip that is playing; set in playStart and set back to null when playback
     * stops or completes.
     */
    private String mCurAudioUrl;
    private TextView mTopTips;
    private UpbarView mUpbarView;
    /**
     * Login id of the current user, or 0 when nobody is logged in; it is part of the cache key and
     * decides whether the top tips act as a login prompt.
     */
    private int mUserId;
    private ListViewTipsBarEntity mTipsBar;

    /**
     * Created on the UI thread without a looper argument, so it is bound to the main looper and
     * lets the timer thread in showLoadCompleteTips hide mTopTips on the main thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DISMISS_TOPTIPS) {
                mTopTips.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Maps a voice id from the audio player back to its answer by checking whether the given id
     * contains the answer's id after AudioUtils.StringFilter. Returns the first match, or null for
     * an empty list, an empty id or no match.
     */
    private AnswerBo getAnswerBo(String voiceId) {
        if (mAnswers == null || mAnswers.isEmpty() || TextUtils.isEmpty(voiceId)) {
            return null;
        }
        for (Entity entity : mAnswers) {
            AnswerBo noteContent = (AnswerBo) entity;
            if (!TextUtils.isEmpty(noteContent.getVoiceId()) && voiceId.contains(AudioUtils.StringFilter(noteContent.getVoiceId()))) {
                return noteContent;
            }
        }
        return null;
    }

    /**
     * Starts one load of the given type. Offline, it refuses every type except TYPE_LOAD_CACHE and
     * shows the no-network empty view and a toast, so a cached page can still be shown without a
     * connection.
     */
    private void getServerData(int type) {
        if (!ContextUtils.checkNetworkConnection(this) && type != TYPE_LOAD_CACHE) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }

        mEmptyViewHelper.setNoNetworkEmptyView(false);
        // Old tips are hidden. For a logged-out user the tips bar is also made clickable, and
        // onClick opens login from it under R.id.top_tips.
        mTopTips.setVisibility(View.GONE);
        if (mUserId == 0) {
            mTopTips.setOnClickListener(this);
        }
        // The type travels inside TaskData so both callbacks can tell which kind of load they are
        // handling.
        TaskData taskData = new TaskData(type);
        LoadDataAsyncTaskEx loadListTask = new LoadDataAsyncTaskEx(this, mCfg, this, taskData, null);
        loadListTask.execute();
    }

    /**
     * Wires up the list, its refresh and scroll listeners, item clicks, the title bar and the
     * refresh button. mAnswers must already exist because the adapter reads it.
     */
    private void initViews() {

        // set empty view
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);

        mAdapter = new AnswerAdapter();


        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1; if refresh refuses because the device is offline,
                // the spinner is stopped at once so it does not hang.
                if (refresh(AnswersActivity.TYPE_RELOAD_DATA)) {
                    mListView.setTag(true);
                    mPageIndex = 1;
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the next page, with the same early stop of the spinner when
                // offline.
                if (!refresh(AnswersActivity.TYPE_LOAD_MORE)) {
                    mListView.onRefreshComplete();
                }
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // 当不滚动时
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleIndex = absListView.getLastVisiblePosition();
                    // 判断是否滚动到最后一个item，如果滚动到最后一项并且没有数据返回的时候加载更多
                    if (lastVisibleIndex == absListView.getCount() - 1 && mListView.getRefreshableView().getFooterViewsCount() <= 1) {
                        // Calls getServerData directly rather than refresh, so offline it shows
                        // the no-network empty view and a toast.
                        getServerData(TYPE_LOAD_MORE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mTopTips = findViewById(R.id.top_tips);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are either AnswerBo or the tips-bar entity; an answer opens its note
                // thread, and any other row starts the header refresh.
                Entity item = (Entity) parent.getItemAtPosition(position);
                if (item instanceof AnswerBo) {
                    AnswerBo answer = (AnswerBo) item;
                    ForumNote forumNote = new ForumNote();
                    forumNote.setCategoryName(answer.getSection());
                    forumNote.setCategoryId(answer.getSectionId());
                    forumNote.setNoteId(answer.getNoteId());

                    // Stops the playing clip through the audio manager before the note screen
                    // opens.
                    playStop(mCurAudioUrl);

                    ActivityBuilder.openNoteActivity(AnswersActivity.this, mCfg, forumNote);

                } else {
                    mListView.showHeaderRefreshing();
                }
            }

        });

        mUpbarView = findViewById(R.id.top);
        // The window title is cleared and the screen title goes on the centre button instead.
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(R.string.answers_title_bar);
        mUpbarView.setUpbarCallbackListener(this);

        Button refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to page 1 for a fresh load. The old index is restored when refresh
                // refuses because the device is offline, so a later load-more continues from where
                // it was.
                int oldPageIndex = mPageIndex;
                mPageIndex = 1;
                if (!refresh(AnswersActivity.TYPE_LOAD_DATA)) {
                    mPageIndex = oldPageIndex;
                }
            }
        });

    }

    /**
     * Shows the top tips after a list load. A logged-out user gets the login prompt, which stays.
     * A logged-in user gets the count, hidden after 2000 ms; for example, a reload returning 10
     * entries shows the count text with 10.
     */
    private void showLoadCompleteTips(int count) {
        mTopTips.setVisibility(View.VISIBLE);
        if (mUserId == 0) {
            mTopTips.setText(getString(R.string.questions_top_not_login_tips));
        } else {
            mTopTips.setText(getString(R.string.questions_top_tips, count));
            // Each call creates a new Timer. Its task runs on the timer thread, so it only sends
            // MESSAGE_DISMISS_TOPTIPS to uiHandler rather than touching the view.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.setTarget(uiHandler);
                    msg.what = MESSAGE_DISMISS_TOPTIPS;
                    msg.sendToTarget();
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 102:
                mTopTips.setVisibility(View.GONE);
                mUserId = LoginUserManager.getLoginUser(mCfg).getLoginId();
                mPageIndex = 1;
                getServerData(TYPE_RELOAD_DATA);
                break;
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
        TaskData data = (TaskData) taskData;
        List<Entity> entityListAsync = (List<Entity>) values[0];
        switch (data.getType()) {
            case TYPE_RELOAD_DATA:
            case TYPE_LOAD_CACHE:
            case TYPE_LOAD_DATA:
                if (entityListAsync != null) {
                    // Tips appear after a pull-down reload, and after any full load for logged-out
                    // users, where they carry the login prompt.
                    if (data.getType() == TYPE_RELOAD_DATA || mUserId == 0) {
                        showLoadCompleteTips(entityListAsync.size());
                    }
                    // A replaced list may have more pages, so the end-of-data footer is removed
                    // before the contents change.
                    mListView.getRefreshableView().removeFooterView(mFooter);
                    // Cleared and refilled in place. A null list skips this block and leaves the
                    // current rows as they are.
                    mAnswers.clear();
                    mAnswers.addAll(entityListAsync);

                    mAdapter.notifyDataSetChanged();
                }
                break;
            case TYPE_LOAD_MORE:
                // Null means the fetch failed; an empty list means there are no more pages, which
                // the footer marks.
                if (entityListAsync == null) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                } else {
                    if (entityListAsync.size() == 0) {
                        mListView.getRefreshableView().addFooterView(mFooter);
                    } else {

                        // Drops entries whose note id matches one already shown, so a page that
                        // overlaps earlier rows, such as rows that came from the cache, adds only
                        // new items.
                        List<Entity> list = new ArrayList<>();
                        for (Entity entity : entityListAsync) {
                            boolean temp = false;
                            for (Entity bo : mAnswers) {
                                if (bo instanceof AnswerBo) {
                                    if (((AnswerBo) bo).getNoteId() == (((AnswerBo) entity).getNoteId())) {
                                        temp = true;
                                        break;
                                    }
                                }
                            }
                            if (!temp) {
                                list.add(entity);
                            }
                        }
                        // If every entry was a duplicate nothing changes here and the page is not
                        // cached, although mPageIndex has already advanced in the load step.
                        if (list.size() == 0) {
                            return;
                        }
                        mAnswers.addAll(list);
                        mAdapter.notifyDataSetChanged();

                        List<Entity> tempQuestions = new ArrayList<>();
                        for (Entity entity : mAnswers) {
                            if (entity instanceof QuestionBo) {
                                tempQuestions.add(entity);
                            }
                        }
                        // Stores the page as received, before filtering, under the key built from
                        // mPageIndex, which the load step has already advanced.
                        CacheDataManager.setDataToCache(this, CACHE_KEY_QUESTIONS + mUserId + mPageIndex, (Serializable) entityListAsync);
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View view) {
        AnswerBo tag;
        switch (view.getId()) {
            case R.id.author:
            case R.id.avatar:
                tag = (AnswerBo) view.getTag();
                User userBo = new User();
                // Builds a minimal User from the answer's author name and id for the profile
                // screen.
                userBo.setUserName(tag.getAuthor());
                userBo.setLoginId(tag.getAuthorId());
                ActivityBuilder.showProfileActivity(this, userBo, 2);
                break;
            case R.id.section:
                tag = (AnswerBo) view.getTag();
                ForumModule module = new ForumModule();
                module.setId(tag.getSectionId());
                module.setName(tag.getSection());
                ActivityBuilder.showForumModuleActivity(this, module);
                break;
            case R.id.top_tips:
                // The login result comes back to onActivityResult under request 102.
                ActivityBuilder.showLoginActivityForResult(this, 2, 102);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);
        mTipsBar = new ListViewTipsBarEntity();
        mCfg = ApplicationController.getConfiguration(this);
        mAudioLocalManager = new AudioLocalManager(this);
        if (mAudioLocalManager != null) {
            mAudioLocalManager.registerPlayListener(this);
        }
        mLoginUser = LoginUserManager.getLoginUser(mCfg);
        mImageLoader = ImageLoaderUtils.createImageLoader(this);

        // Cover options: a placeholder for empty or failed URIs, exact scaling, and RGB_565
        // bitmaps, which use two bytes per pixel instead of four.
        DisplayImageOptions.Builder builderImage = new DisplayImageOptions.Builder();
        builderImage.showImageForEmptyUri(R.drawable.image_default_loading);
        builderImage.imageScaleType(ImageScaleType.EXACTLY);
        builderImage.showImageOnFail(R.drawable.image_default_loading);
        builderImage.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builderImage.build();

        // Logged-out users keep mUserId at 0, so their cache key uses 0.
        if (LoginUserManager.isLogined(mCfg)) {
            mUserId = LoginUserManager.getLoginUser(mCfg).getLoginId();
        }

        // Created before initViews attaches the adapter that reads it.
        mAnswers = new ArrayList<>();
        mFooter = View.inflate(this, R.layout.note_footer_info, null);
        TextView foot = mFooter.findViewById(R.id.textViewInfo);
        foot.setText(R.string.note_footer_no_more_data);
        mFooter.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        initViews();
        // Runs after initViews because it uses the title bar, tips, list and adapter that
        // initViews sets up.
        onNightModeChanged();


        // mPageIndex is still 1 here, so this checks the first page; a page for which
        // DateUtils.checkExpireByHour(..., 1) reports expired is ignored.
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(this, CACHE_KEY_QUESTIONS + mUserId + mPageIndex);

        if (entityCacheject != null &&
                entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
            List<Entity> list = (List<Entity>) entityCacheject.getCacheData();
            if (list != null && list.size() != 0) {
                // The cache load repeats this freshness check in onGetAsyncLoadData and does not
                // advance mPageIndex.
                getServerData(AnswersActivity.TYPE_LOAD_CACHE);
            } else {
                if (!ContextUtils.checkNetworkConnection(this)) {
                    // Offline with no usable cache, the network-error view is shown instead of
                    // starting a load.
                    mEmptyViewHelper.setNetworkErrorView(true);
                } else {
                    refresh(AnswersActivity.TYPE_LOAD_DATA);
                }
            }
        } else {
            if (!ContextUtils.checkNetworkConnection(this)) {
                mEmptyViewHelper.setNetworkErrorView(true);
            } else {
                refresh(AnswersActivity.TYPE_LOAD_DATA);
            }
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskData) {
        int type = ((TaskData) taskData).getType();
        List<Entity> list = null;

        switch (type) {
            case TYPE_RELOAD_DATA:
            case TYPE_LOAD_MORE:
            case TYPE_LOAD_DATA:
            // The default case joins the network types, so an unknown type also fetches from the
            // network.
            default:
                ClientRecvObject clientRecvObject = ForumConnector.getRewardQuestionList(this, mPageIndex, mPageSize);
                // The index is advanced after the page is cached, so the cache key carries the
                // fetched page number. For example, fetching page 1 stores the result under
                // CACHE_KEY_QUESTIONS + mUserId + "1".
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    list = (List<Entity>) clientRecvObject.getClientData();
                    CacheDataManager.setDataToCache(this, CACHE_KEY_QUESTIONS + mUserId + mPageIndex, (Serializable) list);
                }
                // Advanced whether or not the fetch succeeded; for example, a failed fetch of page
                // 2 still leaves mPageIndex at 3.
                mPageIndex++;
                // Published even when null, so the update step can show the failure toast for
                // load-more.
                loadDataAsyncTask.publishProcessData(list);
                break;

            case TYPE_LOAD_CACHE:
                EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(this, CACHE_KEY_QUESTIONS + mUserId + mPageIndex);
                if (entityCacheject != null &&
                        entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
                    list = (ArrayList<Entity>) entityCacheject.getCacheData();
                    if (list != null && list.size() != 0) {
                        // Nothing is published for an expired or empty cache, so the shown list is
                        // kept, and the list returned below is then null or empty.
                        loadDataAsyncTask.publishProcessData(entityCacheject.getCacheData(), true);
                    }
                }
                break;

        }
        return list;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            mEmptyViewHelper.setErrorEmptyView();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object results) {
        // Ends the refresh indicator. A null result, from a failed fetch or an expired cache,
        // shows the network-error view and a toast; a non-null one sets the generic empty view and
        // tip text, which appear only when the list has no rows.
        mListView.OnRefreshSuccess();
        if (!ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            List<Entity> list = (List<Entity>) results;
            if (list != null) {
                mEmptyViewHelper.setNetworkErrorView(false);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.note_empty_network);
            } else {
                mEmptyViewHelper.setNetworkErrorView(true);
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mTopTips.setBackgroundColor(StyleUtils.getColor(this, R.color.color_1f1f1f, R.color.color_cbe2f4));
        mListView.setNightModeChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonType, String buttonValue) {
        // Button type 0 closes the screen; other button types are ignored.
        if (buttonType == 0) {
            finish();
        }
    }

    /**
     * 播放完毕的情况下
     */
    @Override
    public void playCompelete(String voiceId) {
        AnswerBo noteContent = getAnswerBo(voiceId);
        if (noteContent == null) {
            return;
        }
        // Voice views are tagged with their voice id in getView, so only a row attached to the
        // window is found; off-screen rows take the state from the AnswerBo when they are bound.
        View view = getWindow().getDecorView()
                .findViewWithTag(noteContent.getVoiceId());
        if (view instanceof VoiceLinearLayout) {
            LinearLayout audioLayout = (VoiceLinearLayout) view;
            AudioPlayView icon_animate = audioLayout
                    .findViewById(R.id.message_voice_receive_icon);
            icon_animate.setState(AudioPlayView.AudioPlayState.Stop);
            TextView state = audioLayout
                    .findViewById(R.id.message_voice_state);
            state.setText(R.string.playing_voice);
        }
        noteContent.setPlayState(NoteContent.STOP_STATE);
        mCurAudioUrl = null;
    }

    /**
     * 开始播放声音
     */
    @Override
    public void playStart(String voiceId) {
        AnswerBo noteContent = getAnswerBo(voiceId);
        if (noteContent == null) {
            return;
        }

        View view = getWindow().getDecorView()
                .findViewWithTag(noteContent.getVoiceId());

        mCurAudioUrl = voiceId;
        if (view instanceof VoiceLinearLayout) {
            LinearLayout audioView = (VoiceLinearLayout) view;
            AudioPlayView icon_animate = audioView
                    .findViewById(R.id.message_voice_receive_icon);
            icon_animate.setState(AudioPlayView.AudioPlayState.Playing);
            TextView state = audioView
                    .findViewById(R.id.message_voice_state);
            state.setText(R.string.pause_voice);
            noteContent.setPlayState(NoteContent.PLAY_STATE);

        }
    }

    /**
     * 结束播放
     */
    @Override
    public void playStop(String voiceId) {
        AnswerBo noteContent = getAnswerBo(voiceId);
        if (noteContent == null) {
            return;
        }
        View view = getWindow().getDecorView()
                .findViewWithTag(noteContent.getVoiceId());

        mAudioLocalManager.stopPlay();
        if (view instanceof VoiceLinearLayout) {
            LinearLayout audioView = (VoiceLinearLayout) view;
            AudioPlayView icon_animate = audioView
                    .findViewById(R.id.message_voice_receive_icon);
            icon_animate.setState(AudioPlayView.AudioPlayState.Stop);
            TextView state = audioView
                    .findViewById(R.id.message_voice_state);
            state.setText(R.string.playing_voice);
        }
        noteContent.setPlayState(NoteContent.STOP_STATE);
        mCurAudioUrl = null;
    }

    /**
     * Returns false after a toast when offline, so callers can stop spinners or restore
     * mPageIndex; returns true once a load has been started.
     */
    public boolean refresh(int type) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        getServerData(type);
        return true;
    }

    /**
     * Adapter over mAnswers with two row kinds: answer rows that use ViewHolder, and tips-bar rows
     * shown as a PreferRefreshView.
     */
    class AnswerAdapter extends BaseAdapter {

        //定义帖子类型
        int ITEM_TYPE_ANSWER = 0;
        /**
         * Both values must stay below getViewTypeCount, since ListView expects view types from 0
         * to count minus 1.
         */
        int ITEM_TYPE_TIPS_BAR = 1;

        /**
         * 返回数据item的个数
         *
         * @return int
         */
        @Override
        public int getCount() {
            return mAnswers.size();
        }

        /**
         * 返回某项数据
         *
         * @param position int
         */
        @Override
        public Object getItem(int position) {
            return mAnswers.get(position);
        }

        /**
         * @param position int
         * @return long
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two kinds, so a recycled view is handed back only for a row of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Entity entity = mAnswers.get(position);
            // Only a ListViewTipsBarEntity becomes a tips bar; every other entity is cast to
            // AnswerBo in getView.
            if (entity instanceof ListViewTipsBarEntity) {
                return ITEM_TYPE_TIPS_BAR;
            } else {
                return ITEM_TYPE_ANSWER;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            if (view == null) {
                if (type == ITEM_TYPE_ANSWER) {
                    view = View.inflate(AnswersActivity.this, R.layout.item_answer, null);
                    holder = new ViewHolder();
                    holder.author = view.findViewById(R.id.author);
                    holder.title = view.findViewById(R.id.title);
                    holder.section = view.findViewById(R.id.section);
                    holder.tips = view.findViewById(R.id.tips);
                    holder.infos = view.findViewById(R.id.infos);

                    holder.layout = view.findViewById(R.id.layout_not_pic);
                    holder.layout1 = view.findViewById(R.id.layout_pic_1);
                    holder.layout2 = view.findViewById(R.id.layout_pic_2);
                    holder.layout3 = view.findViewById(R.id.layout_pic_3);

                    holder.desc0 = view.findViewById(R.id.desc_0);
                    holder.desc1 = view.findViewById(R.id.desc_1);
                    holder.desc2 = view.findViewById(R.id.desc_2);
                    holder.desc3 = view.findViewById(R.id.desc_3);

                    holder.cover1 = view.findViewById(R.id.cover_1);
                    holder.cover21 = view.findViewById(R.id.cover_21);
                    holder.cover22 = view.findViewById(R.id.cover_22);
                    holder.cover31 = view.findViewById(R.id.cover_31);
                    holder.cover32 = view.findViewById(R.id.cover_32);
                    holder.cover33 = view.findViewById(R.id.cover_33);
                    holder.avatar = view.findViewById(R.id.avatar);
                    holder.publish = view.findViewById(R.id.publish);
                    // Listeners are attached at inflate time; the activity's onClick gets the
                    // current item from each view's tag, set in the bind step below.
                    holder.section.setOnClickListener(AnswersActivity.this);
                    holder.author.setOnClickListener(AnswersActivity.this);
                    holder.avatar.setOnClickListener(AnswersActivity.this);

                    holder.audioView = view.findViewById(R.id.audioitem);

                    holder.audio = holder.audioView
                            .findViewById(R.id.message_voice_id);
                    holder.audio.setMeasureWidthByLength(false);
                    holder.audio.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A logged-out tap opens login for request 102 instead of playing.
                            if (!LoginUserManager.isLogined(mCfg)) {
                                ActivityBuilder.showLoginActivityForResult(AnswersActivity.this, 2, 102);
                            } else {
                                VoiceLinearLayout audioView = (VoiceLinearLayout) view;
                                // The voice id comes from the tapped view and is set on each bind,
                                // so a recycled row plays its current clip.
                                AudioUtils.checkAndPlay(getBaseContext(), mLoginUser,
                                        mAudioLocalManager, audioView.getVoiceId());
                            }
                        }
                    });
                    holder.publish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!LoginUserManager.isLogined(mCfg)) {
                                ActivityBuilder.showLoginActivityForResult(AnswersActivity.this, 2, 102);
                            } else {
                                // The publish view's tag holds the bound answer; its author name
                                // and isFromQA set to true are passed to IssueQuestionActivity.
                                AnswerBo answerBo = (AnswerBo) view.getTag();
                                Intent intent = new Intent(AnswersActivity.this, IssueQuestionActivity.class);
                                intent.putExtra("author", answerBo.getAuthor());
                                intent.putExtra("isFromQA", true);
                                startActivity(intent);
                            }
                        }
                    });

                    holder.audioTime = holder.audioView
                            .findViewById(R.id.message_voice_receive_time);
                    holder.audioPlayView = holder.audioView
                            .findViewById(R.id.message_voice_receive_icon);
                    holder.layoutNormal = view.findViewById(R.id.layout_normal);
                    holder.layoutAudio = view.findViewById(R.id.layout_audio);


                    view.setTag(holder);
                } else {
                    // Tips-bar rows get no holder; holder stays null, and the type check below
                    // keeps it unused.
                    view = new PreferRefreshView(AnswersActivity.this, mCfg);
                }
            } else {
                // Because of getViewTypeCount, a recycled view comes back only for the same type,
                // so for answer rows this tag is a ViewHolder.
                holder = (ViewHolder) view.getTag();
            }
            if (type == ITEM_TYPE_ANSWER) {
                AnswerBo item = (AnswerBo) mAnswers.get(position);
                holder.author.setText(item.getAuthor());
                holder.title.setText(item.getTitle());
                holder.section.setText(item.getSection());
                // The answer count and price are passed as strings into the formatted resources.
                holder.tips.setText(getString(R.string.question_tips, Integer.toString(item.getCount())));
                holder.infos.setText(getString(R.string.answer_infos, item.getRewardUser(), Integer.toString(item.getPrice())));
                holder.publish.setTag(item);

                holder.author.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_969696, R.color.color_aaaaaa));
                holder.title.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_888888, R.color.color_000000));
                holder.section.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_555555, R.color.color_aaaaaa));
                holder.tips.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_555555, R.color.color_aaaaaa));
                holder.infos.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_555555, R.color.color_999999));

                holder.desc0.setText(item.getContent());
                holder.desc1.setText(item.getContent());
                holder.desc2.setText(item.getContent());
                holder.desc3.setText(item.getContent());

                holder.desc0.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_969696, R.color.color_333333));
                holder.desc0.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));
                holder.desc1.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_969696, R.color.color_333333));
                holder.desc1.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));
                holder.desc2.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_969696, R.color.color_333333));
                holder.desc2.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));
                holder.desc3.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_969696, R.color.color_333333));
                holder.desc3.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));

                // Every colour is chosen on each bind through StyleUtils, so a night-mode change
                // shows once notifyDataSetChanged rebinds the rows.
                view.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_000000, R.color.white));
                // The layout depends on cover count: one cover uses layout1; two fill the first
                // two cells of layout3; three or more fill all three and ignore the rest; none
                // shows the text-only layout.
                if (item.getCover().length == 1) {
                    mImageLoader.displayImage(item.getCover()[0], holder.cover1, mOptions, null);
                    holder.layout.setVisibility(View.GONE);
                    holder.layout1.setVisibility(View.VISIBLE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.GONE);
                } else if (item.getCover().length == 2) {
                    mImageLoader.displayImage(item.getCover()[0], holder.cover31, mOptions, null);
                    mImageLoader.displayImage(item.getCover()[1], holder.cover32, mOptions, null);
                    // Cancels any pending load and clears the third cell, so a recycled row does
                    // not show an earlier image there.
                    mImageLoader.cancelDisplayTask(holder.cover33);
                    holder.cover33.setImageDrawable(null);
                    holder.layout.setVisibility(View.GONE);
                    holder.layout1.setVisibility(View.GONE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.VISIBLE);
                } else if (item.getCover().length >= 3) {
                    mImageLoader.displayImage(item.getCover()[0], holder.cover31, mOptions, null);
                    mImageLoader.displayImage(item.getCover()[1], holder.cover32, mOptions, null);
                    mImageLoader.displayImage(item.getCover()[2], holder.cover33, mOptions, null);
                    holder.layout.setVisibility(View.GONE);
                    holder.layout1.setVisibility(View.GONE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.VISIBLE);
                } else {
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.layout1.setVisibility(View.GONE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getVoiceId())) {
                    holder.layoutAudio.setVisibility(View.VISIBLE);
                    TextView stateView = holder.audio
                            .findViewById(R.id.message_voice_state);
                    holder.audioView.setVisibility(View.VISIBLE);
                    holder.audioView.setBackgroundResource(StyleUtils.getListItemBgRes(getBaseContext()));

                    holder.audio.setTime(10);
                    // This voice id drives playback from the click and the lookup in the play
                    // callbacks.
                    holder.audio.setVoiceId(item.getVoiceId());

                    // Milliseconds are rounded up to whole seconds and capped at 90: 12300 gives
                    // 12, then 13, shown as 13"; 95000 gives 95, shown as 90".
                    int length = item.getVoiceTime() / 1000;
                    if (item.getVoiceTime() % 1000 != 0) {
                        length++;
                    }

                    final int voiceLen = Math.min(length, 90);

                    holder.audioTime.setText(voiceLen + "\"");
                    // This tag is what findViewWithTag matches in playStart, playStop and
                    // playCompelete.
                    holder.audio.setTag(item.getVoiceId());
                    // Uses the play state kept on the answer, so a row scrolled back into view
                    // shows the matching icon and label.
                    if (item.getPlayState() == NoteContent.PLAY_STATE) {
                        holder.audioPlayView
                                .setState(AudioPlayView.AudioPlayState.Playing);
                        stateView.setText(R.string.pause_voice);
                    } else {
                        holder.audioPlayView
                                .setState(AudioPlayView.AudioPlayState.Stop);
                        stateView.setText(R.string.playing_voice);
                    }
                } else {
                    holder.layoutAudio.setVisibility(View.GONE);
                }
                AvatarImageUtils.showNoteContentAvatar(AnswersActivity.this, holder.avatar, item.getAuthorId(), null);
                // Tags that onClick reads for the profile and section links.
                holder.author.setTag(item);
                holder.section.setTag(item);
                holder.avatar.setTag(item);
            }

            return view;
        }

        /**
         * Holds the child views of an inflated answer row so that binds skip findViewById.
         */
        class ViewHolder {
            TextView author;
            TextView title;
            TextView section;
            TextView tips;
            TextView infos;
            TextView publish;

            LinearLayout layout;
            LinearLayout layout1;
            LinearLayout layout2;
            LinearLayout layout3;

            TextView desc0;
            TextView desc1;
            TextView desc2;
            TextView desc3;

            ImageView cover1;
            ImageView cover21;
            ImageView cover22;
            ImageView cover31;
            ImageView cover32;
            ImageView cover33;

            CircleAvatarImageView avatar;
            TextView count;
            VoiceLinearLayout audio;
            AudioPlayView audioPlayView;

            TextView audioTime;
            View audioView;

            FrameLayout layoutNormal;
            FrameLayout layoutAudio;
        }
    }

    /**
     * Empty marker entity; an instance in mAnswers is shown with the tips-bar row type.
     */
    class ListViewTipsBarEntity extends Entity {

    }

}
