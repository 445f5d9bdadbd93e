/*
 * Shows a pull-to-refresh list of feed posts for the logged-in user, another user, a friend feed
 * or a named topic, and handles likes, forwards, item taps and the empty and no-network states.
 * onCreate reads the fragment arguments and builds the matching TwitterDataLoadHelper;
 * initContentView then wires the list, adapter and empty views, so it depends on the fields
 * onCreate sets. Each network action is a TaskData tagged with a type code and run by
 * LoadDataAsyncTaskEx, which calls back into onGetAsyncLoadData for the work,
 * onAsyncLoadUpdateDataProcess for feed pages and onGetAsyncLoadDataCompleted at the end.
 * mTwitterList is the one list shared with the adapter and written to saved instance state.
 */
package cn.ralvonex.light.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserProfileAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.login.RefreshLoginHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.DealWithTwitterListener;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.OnMutilImageClickedListener;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.profile.UserTwitterActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.twitter.DefaultTwitterUrlClickListener;
import cn.ralvonex.light.ui.FriendRecommendActivity;
import cn.ralvonex.light.ui.IssueTwitterActivity;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.RalvonexTextViewUtils;
import cn.ralvonex.light.view.TipTextView;
import cn.ralvonex.light.view.TwitterReplyInputBar;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.PictureInternalHelper;
import cn.ralvonex.twitter.TwitterDataLoadHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.TwComposeBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的说说列表
 */

public class UserTwitterFragment extends TabFragmentBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        EventSimpleListener.OnLoginStatusChangedEventListener, EventSimpleListener.OnMessageCountChangedListener,
        View.OnClickListener, AsyncLoadDataListenerEx, OnMutilImageClickedListener,
        AdapterView.OnItemClickListener, DealWithTwitterListener, OnScrollListener {

    /**
     * Task type codes stored in TaskData; onGetAsyncLoadData, onAsyncLoadUpdateDataProcess and
     * onGetAsyncLoadDataCompleted all branch on them.
     */
    private static final int TASK_TWITTER_LOAD = 4;
    private static final int TASK_TWITTER_NEXTLOAD = 5;
    private static final int TASK_TWITTER_PRAISE = 6;
    private static final int TASK_TWITTER_PRAISE_CANCEL = 7;
    private static final int TASK_TWITTER_FORWARD = 8;
    /**
     * Category and note id of the forum note that the new-user guide's jump button opens.
     */
    private static final String FAXIAN_FORUM_CID = "284";
    private static final int FAXIAN_FORUM_NID = 478233;

    private UserProfileAdapter mTwitterAdapter;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * Final and shared by reference with the adapter, so it is only cleared and refilled, never
     * replaced; a new list object would leave the adapter showing the old one.
     */
    private final List<Entity> mTwitterList = new ArrayList<>();
    /**
     * Last arguments passed to updateEmptyView, kept so onSaveInstanceState can store them and a
     * restored fragment shows the same empty state.
     */
    private boolean mIsEmptyVisible;
    private boolean mIsEmptyError;
    private ConfigurationEx configuration;
    private PictureInternalHelper pictureInternalHelper = null;
    /**
     * Time in milliseconds of the last like or unlike that onPraiseTwitter accepted; starts at 0,
     * so the first tap always passes the throttle.
     */
    private long lastOperationTime;
    private View mMyArticleFragmentLayout;
    private PullToRefreshListView mListView;
    private View mEmptyView;
    private TextView txt;
    private TextView secondTxt;
    private TipTextView tipTextView;
    private TwitterReplyInputBar mTwitterReplyInputBar;
    private boolean mFriendTwitter;

    /**
     * Null when the list belongs to the logged-in user; onCreate and updateEmptyView choose their
     * behaviour on this.
     */
    private User mOtherUser;
    private TwitterDataLoadHelper mTwitterLoadHelper;
    /**
     * A non-empty value switches onCreate to topic mode, and it is compared with the guide topic
     * name in initContentView.
     */
    private String mTopic;
    private TextView mNoNetworkTip;
    private View mNoNetworkEmptyView;
    private Button mRefreshButton;

    @Override
    public void OnMutilImageClicked(List<Entity> imageInfos) {
        // Opens the picture viewer over the whole image list, passing null as the second argument.
        ActivityBuilder.showPictureActivity(getActivity(), null, imageInfos);
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.PROFILE;
    }

    /**
     * Public so the host activity can close the reply bar, which onItemClick and
     * onScrollStateChanged also close.
     */
    public void hideBar() {
        mTwitterReplyInputBar.hideBar();
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        // Called after onCreate, so configuration, mAvatarAdapterHelper and mTwitterLoadHelper
        // used below are already set.
        mListView = (PullToRefreshListView) view.findViewById(R.id.twitter_listview);

        // An 8dp blank header gives the first post some space from the top; list divider height is
        // zeroed so posts sit flush.
        TextView headerTV = new TextView(getActivity());
        headerTV.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, ContextUtils.dip2px(getActivity(), 8)));

        mListView.getRefreshableView().setDividerHeight(0);
        mListView.getRefreshableView().addHeaderView(headerTV);
        mListView.setOnItemClickListener(this);
        mEmptyView = view.findViewById(android.R.id.empty);
        txt = (TextView) mEmptyView.findViewById(R.id.tip);

        secondTxt = (TextView) mEmptyView.findViewById(R.id.secondTip);

        // 无网状态emptyview

        mNoNetworkEmptyView = view.findViewById(R.id.no_network_empty);
        mNoNetworkTip = (TextView) mNoNetworkEmptyView.findViewById(R.id.emptytip);



        //添加无网刷新按钮
        mRefreshButton = (Button) mNoNetworkEmptyView.findViewById(R.id.refresh_btn);
        // Retry button on the no-network view; a false return means no task started, so the pull
        // indicator is closed here instead of by a completion callback.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserTwitterFragment.this.loadData()) {
                    mListView.onRefreshComplete();
                }

            }
        });

        // The empty view is shown by the list only while the adapter has no rows; updateEmptyView
        // decides what is inside it.
        mListView.setEmptyView(mEmptyView);
        mMyArticleFragmentLayout = view.findViewById(R.id.my_article_fragment_layout);
        tipTextView = (TipTextView) view.findViewById(R.id.tip_text_view);
        tipTextView.setOnClickListener(this);
        tipTextView.setVisibility(View.GONE);
        mTwitterReplyInputBar = (TwitterReplyInputBar) view.findViewById(R.id.twitter_reply_input_bar);
        // The adapter receives the shared list plus this fragment in several listener roles, so
        // likes, forwards, rewards and picture clicks come back to the methods below.
        mTwitterAdapter = new UserProfileAdapter(getActivity(), configuration, mListView.getRefreshableView(),
                mTwitterList, mAvatarAdapterHelper, this,
                new DefaultTwitterUrlClickListener(getActivity(), configuration), this, 2);
        mTwitterAdapter.setTwitterReplyInputBar(mTwitterReplyInputBar);
        mListView.setAdapter(mTwitterAdapter);
        mListView.setOnScrollListener(this);

        // Restore path: list contents, empty-state flags and the helper's paging state come from
        // the bundle, and no network load is started.
        if (savedInstanceState != null) {
            mIsEmptyVisible = savedInstanceState.getBoolean("instance_state1");
            mIsEmptyError = savedInstanceState.getBoolean("instance_state2");
            // Reads back the ArrayList stored under the same key in onSaveInstanceState; null
            // leaves the list as it is.
            List<Entity> twitterFeeds = (List<Entity>) savedInstanceState.getSerializable("instance_data");
            if (twitterFeeds != null) {
                mTwitterList.clear();
                mTwitterList.addAll(twitterFeeds);
            }
            mTwitterLoadHelper.restoreInstanceState(savedInstanceState);
            mTwitterAdapter.notifyDataSetChanged();
            updateEmptyView(mIsEmptyVisible, mIsEmptyError);
        } else {
            // Fresh start: both branches hide the empty view, then either show the no-network view
            // or put the list into its refreshing state.
            if (!ContextUtils.checkNetworkConnection(getActivity())) {
                updateEmptyView(false, false);
                mNoNetworkEmptyView.setVisibility(View.VISIBLE);
            } else {
                updateEmptyView(false, false);

                mListView.setRefreshing(false);
                mNoNetworkEmptyView.setVisibility(View.GONE);


            }
        }
        // Pull down reloads the first page and pull up asks for the next one; a false return means
        // no task was started, so the indicator is closed at once.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!UserTwitterFragment.this.loadData()) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!UserTwitterFragment.this.loadNextData()) {
                    mListView.onRefreshComplete();
                }
            }
        });

        // Applies the theme colours once every view it touches has been found.
        onNightModeChanged();

        // 新手引导
        final Activity activity = getActivity();
        String notice = activity.getString(R.string.guide_topicname_faxian);
        // The new-user guide is shown only on the first visit to the feed for the guide topic. For
        // every other topic or visit nothing after this runs.
        if (!notice.equals(mTopic) || !configuration.isFirstVisitPage(MaskHelper.PAGE_FAXIAN)) {
            return;
        }
        String template = activity.getString(R.string.guide_topicname_faxian_subtitle);
        // Builds an HTML subtitle by inserting the topic name wrapped in a coloured #…# span into
        // the format string; Html.fromHtml renders it below.
        final String tips = String.format(template, "<font color='#308ee3'>#" + notice + "#</font>");
        // The guide is added straight to the window manager rather than to the fragment's layout,
        // so only the jump button's removeView takes it down.
        final View layoutView = View.inflate(activity, R.layout.new_user_guide_topic_faxian, null);
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ((TextView) layoutView.findViewById(R.id.subtitle)).setText(Html.fromHtml(tips));
        layoutView.findViewById(R.id.jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowManager.removeView(layoutView);
                ForumNote forumNote = new ForumNote();
                forumNote.setCategoryId(FAXIAN_FORUM_CID);
                forumNote.setNoteId(FAXIAN_FORUM_NID);
                ActivityBuilder.openNoteActivity(activity, configuration,
                        forumNote);
            }
        });
        // A default WindowManager.LayoutParams fills the window; TRANSLUCENT format lets
        // transparent parts of the guide show the screen beneath.
        WindowManager.LayoutParams guideParams = new WindowManager.LayoutParams();
        guideParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(layoutView, guideParams);
        // Cleared right after showing, so the guide never appears a second time even if the user
        // never taps it.
        configuration.setFirstVisitPage(MaskHelper.PAGE_FAXIAN, false);
    }

    /**
     * First-page reload used by the retry button and pull-down; hides the new-feed tip, which
     * onAsyncLoadUpdateDataProcess may show again.
     */
    private boolean loadData() {
        tipTextView.setVisibility(View.GONE);
        return loadData(TASK_TWITTER_LOAD, true, 1, false);
    }

    /**
     * Starts a next-page task only when the helper reports more data; otherwise returns false so
     * the caller closes the pull indicator.
     */
    public boolean loadNextData() {
        if (mTwitterLoadHelper.isAbletoLoadNextData()) {
            // The page index put in TaskData is not read by onGetAsyncLoadData; loadNextPageData
            // decides which page comes next.
            return loadData(TASK_TWITTER_NEXTLOAD, true, 1, false);
        }
        return false;
    }
    /**
     * Wraps the type and refresh flag in a TaskData and runs it; showDialog picks the constructor
     * that takes a loading message. Always returns true once a task is started.
     */
    private boolean loadData(int type, boolean refresh, int pageIndex,
                             boolean showDialog) {
        TaskData data = new TaskData(type, null, refresh);
        data.setPageIndex(pageIndex);
        if (showDialog) {
            new LoadDataAsyncTaskEx(getActivity(), configuration,
                    this, data, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), configuration,
                    this, data).execute();
        }
        return true;

    }

    /**
     * With redPointOnly the tip is hidden and the list only enters its refreshing state; otherwise
     * a full first-page reload runs.
     */
    public void onRefresh(boolean redPointOnly) {
        if (redPointOnly) {
            tipTextView.setVisibility(View.GONE);
            mListView.setRefreshing(false);
        } else {
            this.onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes match the activities this fragment starts: 104 from the compose
        // button, 2106 from the post detail and 1012 from the follow recommendation; an OK result
        // from any of them reloads the first page.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 104
                || requestCode == 2106
                || requestCode == 1012)) {
            onRefresh();
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskId, Object... arg) {
        // Receives feed pages for both load types; other task types do nothing here.
        TaskData data = (TaskData) taskId;
        if (data.getType() == TASK_TWITTER_LOAD || data.getType() == TASK_TWITTER_NEXTLOAD) {
            TwitterEntityBoList twitterFeeds = (TwitterEntityBoList) arg[0];
            // Picture URL bases are set before the adapter is notified, so rows built from the new
            // feeds use the right bases.
            mTwitterAdapter.setMobilePicUrlBase(twitterFeeds.getMiddlePictureUrlBase());
            mTwitterAdapter.setSmallPicUrlBase(twitterFeeds.getSmallPictureUrlBase());
            // The helper turns the raw result into entities; null leaves the list, adapter and
            // topic count untouched.
            List<Entity> feeds = mTwitterLoadHelper.updateDataProcess(arg[0]);
            if (feeds != null) {
                synchronized (mTwitterList) {
                    boolean needRefresh = true;
                    // A first-page load that equals the current list skips the redraw; a different
                    // one clears the list first. Next pages are appended, so 20 rows plus a
                    // 20-item page gives 40.
                    if (data.getType() == TASK_TWITTER_LOAD) {
                        if (ListUtils.checkEntityListEqual(mTwitterList, feeds)) {
                            needRefresh = false;
                        } else {
                            mTwitterList.clear();
                        }
                    }
                    if (needRefresh) {
                        mTwitterList.addAll(feeds);
                        mTwitterAdapter.notifyDataSetChanged();
                    }
                    // Only a UserTwitterActivity host gets the total count from the response.
                    FragmentActivity context = getActivity();
                    if (context instanceof UserTwitterActivity) {
                        ((UserTwitterActivity) context).setTopicCounts(twitterFeeds.getTotal());
                    }
                }
            }
            // The new-feed tip follows the flag of first-page responses only; next pages leave it
            // as it is.
            if (data.getType() == TASK_TWITTER_LOAD) {
                if (twitterFeeds.isTwitterNewFeed()) {
                    tipTextView.setVisibility(View.VISIBLE);
                } else {
                    tipTextView.setVisibility(View.GONE);
                }
            }
            // Only a first-page load updates the empty view here; a next page cannot make the list
            // empty.
            if (data.getType() == TASK_TWITTER_LOAD) {
                updateEmptyView(mTwitterList.size() == 0, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tip opens the follow recommendation screen; its OK result comes back as request 1012
        // and reloads the feed.
        if (v.getId() == R.id.tip_text_view) {
            Intent intent = new Intent(getActivity(), FriendRecommendActivity.class);
            intent.putExtra("recommect_select_follow", true);
            startActivityForResult(intent, 1012);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
        boolean me = true;
        mOtherUser = (User) getArguments().getSerializable("constant_user");
        mTopic = getArguments().getString("constant_topic_name");
        mFriendTwitter = getArguments().getBoolean("is_friend_twitter");
        User loginUser;
        if (mOtherUser == null) {
            loginUser = LoginUserManager.getLoginUser(configuration);
        } else {
            me = false;
            loginUser = mOtherUser;
        }
        if (!TextUtils.isEmpty(mTopic)) {
            mTwitterLoadHelper = new TwitterDataLoadHelper(getActivity(), configuration, true, false, loginUser, mTopic);
        } else {
            mTwitterLoadHelper = new TwitterDataLoadHelper(getActivity(), configuration, me, mFriendTwitter, loginUser);
        }
        mAvatarAdapterHelper = new AvatarAdapterHelper(getActivity());
    }

    @Override
    public void onForwardTwitter(TwitterBo mTwitterBo) {
        // Uses the constructor without configuration but with a loading message.
        TaskData data = new TaskData(TASK_TWITTER_FORWARD, mTwitterBo);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), this, data, getString(R.string.loading));
        task.execute();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object taskId) {
        // Does the work for each task type; the returned object reaches
        // onGetAsyncLoadDataCompleted as its result.
        TaskData data = (TaskData) taskId;
        if (data.getType() == TASK_TWITTER_LOAD) {
            // The first-page result is not returned from here, so this type falls through to the
            // shared success object; the helper gets the task, and pages for this type are
            // consumed in onAsyncLoadUpdateDataProcess.
            mTwitterLoadHelper.loadData(asyncTask, data.isRefresh());
        } else if (data.getType() == TASK_TWITTER_NEXTLOAD) {
            return mTwitterLoadHelper.loadNextPageData(asyncTask);
        } else if (data.getType() == TASK_TWITTER_PRAISE) {
            TwitterBo twitterBo = (TwitterBo) data.getObjectData();
            ClientRecvObject clientRecvObject = TwitterConnector.addPraise(getActivity(), twitterBo.getId(),
                    twitterBo.getUserId(), LoginUserManager.getLoginUser(configuration));
            // When the reply carries this particular message and RefreshLoginHelper.login
            // succeeds, the like is sent once more with the login user fetched again; a second
            // failure is returned as it is.
            if (clientRecvObject != null && "\u672a\u767b\u5f55".equals(clientRecvObject.getMessage())
                    && RefreshLoginHelper.login(getActivity(), configuration)) {
                clientRecvObject = TwitterConnector.addPraise(getActivity(), twitterBo.getId(), twitterBo.getUserId(),
                        LoginUserManager.getLoginUser(configuration));
            }
            return clientRecvObject;
        } else if (data.getType() == TASK_TWITTER_PRAISE_CANCEL) {
            TwitterBo twitterBo = (TwitterBo) data.getObjectData();
            ClientRecvObject clientRecvObject = TwitterConnector.canclePraise(getActivity(), twitterBo.getId(),
                    twitterBo.getUserId(), LoginUserManager.getLoginUser(configuration));
            // Same single retry as the like branch, for removing a like.
            if (clientRecvObject != null && "\u672a\u767b\u5f55".equals(clientRecvObject.getMessage())
                    && RefreshLoginHelper.login(getActivity(), configuration)) {
                clientRecvObject = TwitterConnector.canclePraise(getActivity(), twitterBo.getId(), twitterBo.getUserId(),
                        LoginUserManager.getLoginUser(configuration));
            }
            return clientRecvObject;
        } else if (data.getType() == TASK_TWITTER_FORWARD) {
            TwitterBo twitterBo = (TwitterBo) data.getObjectData();
            // Content is forced to an empty string, so the forward goes out with no added text.
            TwComposeBo twComposeBo = getTwComposeBo(twitterBo);
            twComposeBo.setContent("");
            // The login user is fetched once before the first call, and the retry after a fresh
            // login reuses that same object.
            User loginUser = LoginUserManager.getLoginUser(configuration);
            ClientRecvObject clientRecvObject = TwitterConnector.shareTwitter(getActivity(), loginUser, twComposeBo.getContent(),
                    twComposeBo.getSharedId(), twComposeBo.getSharedUserId(), twComposeBo.getParentId(), twComposeBo.getParentUserId(),
                    twComposeBo.getType(),"qing");
            if (clientRecvObject != null && "\u672a\u767b\u5f55".equals(clientRecvObject.getMessage())
                    && RefreshLoginHelper.login(getActivity(), configuration)) {
                clientRecvObject = TwitterConnector.shareTwitter(getActivity(), loginUser, twComposeBo.getContent(), twComposeBo.getSharedId(),
                        twComposeBo.getSharedUserId(), twComposeBo.getParentId(), twComposeBo.getParentUserId(), twComposeBo.getType(), "qing");
            }
            return clientRecvObject;
        }
        // Types with no branch here, including the first-page load, return the shared success
        // object.
        return ClientRecvObject.clientRecvObjectSuccessed;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskId) {
        // A cancelled task only closes the pull indicator; list and empty view stay unchanged.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskId, Object result) {
        // The indicator is closed first, so it stops even when the network check below returns
        // early.
        mListView.OnRefreshSuccess();


        // Without a connection the no-network view and a toast are shown and the result is
        // ignored, including like results and load errors.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            updateEmptyView(false, false);

            mNoNetworkEmptyView.setVisibility(View.VISIBLE);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);

            return;
        } else {

            mNoNetworkEmptyView.setVisibility(View.GONE);

        }
        TaskData data = (TaskData) taskId;
        ClientRecvObject clientMessage = (ClientRecvObject) result;
        // Like and unlike both reload the first page whatever the result, so the row shows the
        // server's state.
        if (data.getType() == TASK_TWITTER_PRAISE) {
            onRefresh();
        } else if (data.getType() == TASK_TWITTER_PRAISE_CANCEL) {
            onRefresh();
        } else if (data.getType() == TASK_TWITTER_FORWARD) {
            // A null result shows a generic failure toast; a failed result shows the server's own
            // message.
            if (clientMessage == null || !clientMessage.isSuccess()) {
                if (clientMessage == null) {
                    ContextUtils.showToast(getActivity(), R.string.forward_failed);
                } else {
                    ContextUtils.showToast(getActivity(), clientMessage.getMessage());
                }
            } else {
                ContextUtils.showToast(getActivity(), R.string.forward_success);
            }
        } else {
            // Load failures show the error; only a failed first page with no rows gives the error
            // empty view. Example: first page fails with 0 rows gives empty(true, error); with 15
            // cached rows it gives empty(false, error) and the rows stay.
            if (clientMessage == null || !clientMessage.isSuccess()) {
                ClientMessageUtils.showErrorMessage(getActivity(), clientMessage);
                if (data.getType() == TASK_TWITTER_LOAD) {
                    updateEmptyView(mTwitterList.size() == 0, true);
                }
            } else {
                updateEmptyView(mTwitterList.size() == 0, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        mTwitterReplyInputBar.hideBar();
        if (object instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) object;
            // Posts whose app id is "bbs" open as forum notes rather than in the detail screen.
            if (twitterBo.getAppId().equalsIgnoreCase("bbs")) {
                ForumNote forumNote = new ForumNote();
                forumNote.setCategoryId(twitterBo.getCategoryId());
                forumNote.setForwardURL(twitterBo.getForwardURL());
                // A note id that is not a number is only logged; the note still opens with its id
                // unset.
                try {
                    forumNote.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                forumNote.setTitle(twitterBo.getTitle());
                // Posts from this one source name with a media flag in [1024, 2048) open with
                // video type "vision"; 1500 qualifies, 2048 does not.
                if ("天涯视界".equalsIgnoreCase(twitterBo.getSourceName()) && twitterBo.getMediaFlag() >= 1024 && twitterBo.getMediaFlag() < 2048) {
                    forumNote.setVideoType("vision");
                }
                ActivityBuilder.openNoteActivity(getActivity(), configuration, forumNote);
            } else {
                // Other posts open the detail screen with the adapter's URL bases; request 2106
                // reloads the feed on an OK result.
                Intent detailIntent = new Intent(getActivity(), RalvonexDetailActivity.class);
                detailIntent.putExtra(Constants.FEED_ENTITY, twitterBo);
                detailIntent.putExtra("constant_type", "qing");
                detailIntent.putExtra("constant_small_url", mTwitterAdapter.getSmallPicUrlBase());
                detailIntent.putExtra("constant_middle_url", mTwitterAdapter.getMobilePicUrlBase());
                startActivityForResult(detailIntent, 2106);
            }
        } else if (object instanceof MarkBo) {
            // Bookmark rows open their note directly.
            MarkBo mark = (MarkBo) object;
            ActivityBuilder.openNoteActivity(getActivity(), configuration, mark);
        }
    }

    @Override
    public void onLoginStatusChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTwitterLoadHelper.clear(LoginUserManager.getLoginUser(configuration));
                mTwitterList.clear();
                mTwitterAdapter.notifyDataSetChanged();
                if (LoginUserManager.isLogined(configuration)) {
                    loadData(TASK_TWITTER_LOAD, false, 1, false);
                }
            }
        });
    }

    @Override
    public void onMessageCountChanged(MessageCountBo messageCount) {
    }

    @Override
    public void onNightModeChanged() {
        ListView listView = mListView.getRefreshableView();
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        listView.setDividerHeight(0);
        mMyArticleFragmentLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        mListView.setNightModeChanged();
        if (mTwitterAdapter != null) {
            mTwitterAdapter.notifyDataSetChanged();
        }
        if (tipTextView != null) {
            tipTextView.onNightModeChanged();
        }
        if (txt != null) {
            txt.setTextColor(getActivity().getResources().getColor(StyleUtils.getEmptyTipTextColor(getActivity())));
        }
        if (secondTxt != null) {
            secondTxt.setTextColor(getActivity().getResources().getColor(StyleUtils.getEmptySecondTipTextColor(getActivity())));
        }
        // The no-network tip is recoloured only while visible.
        if (mNoNetworkTip != null && mNoNetworkTip.getVisibility() == View.VISIBLE) {
            mNoNetworkTip.setTextColor(getActivity().getResources().getColor(StyleUtils.getEmptyTipTextColor(getActivity())));
        }
        mTwitterReplyInputBar.onNightModeChanged(getActivity());
    }

    @Override
    public void onPictureClicked(String bboard, String bid, String type) {
        if (pictureInternalHelper == null) {
            pictureInternalHelper = new PictureInternalHelper(getActivity());
        }
        pictureInternalHelper.showPicture(bid);
    }

    @Override
    public void onPraiseTwitter(TwitterBo twitterBo) {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastOperationTime;
        boolean timeAllowed = duration > 2000;
        if (!timeAllowed) {
            ContextUtils.showToast(getActivity(), R.string.operation_too_fast);
        } else {
            // Toggles: an unliked post gets a like task, a liked one an unlike task; the reload in
            // onGetAsyncLoadDataCompleted then refreshes the row.
            if (!twitterBo.isPraisedByUser()) {
                TaskData data = new TaskData(TASK_TWITTER_PRAISE, twitterBo);
                LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), this, data, getString(R.string.loading));
                task.execute();
            } else {
                TaskData data = new TaskData(TASK_TWITTER_PRAISE_CANCEL, twitterBo);
                LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), this, data, getString(R.string.loading));
                task.execute();
            }
            lastOperationTime = currentTime;
        }
    }

    @Override
    public void onRefresh() {
        tipTextView.setVisibility(View.GONE);
        loadData(TASK_TWITTER_LOAD, true, 1, false);
    }

    @Override
    public void onRewardTwitter(TwitterBo twitterBo) {
        RewardHelper.rewardRalvonex(getActivity(), twitterBo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("instance_state1", mIsEmptyVisible);
        outState.putBoolean("instance_state2", mIsEmptyError);
        outState.putSerializable("instance_data", (ArrayList<Entity>) mTwitterList);
        mTwitterLoadHelper.saveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mTwitterReplyInputBar.hideBar();
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String tag) {
        if (buttonId == 1) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(getActivity(), 2);
                return;
            }
            CheckActivedUtils.checkUserActived(getActivity(), configuration, new CheckActivedUtils.ActiveCallback() {
                @Override
                public void onResult(boolean actived) {
                    if (actived && isAdded()) {
                        Intent intent = new Intent(getActivity(), IssueTwitterActivity.class);
                        startActivityForResult(intent, 104);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_twitter;
    }

    private TwComposeBo getTwComposeBo(Entity bo) {
        // Builds the forward request with type 2. For a post that itself forwards post A, A
        // becomes the shared post and the outer post the parent; a plain post is shared itself
        // with parent id and user 0. Non-TwitterBo input gives an empty compose object.
        TwComposeBo twComposeBo = new TwComposeBo();
        if (bo instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) bo;
            int type = 2;
            twComposeBo.setType(type);
            TwitterBo shareTwitterBo = twitterBo.getShareFeed();
            if (shareTwitterBo != null) {
                twComposeBo.setSharedId(shareTwitterBo.getId());
                twComposeBo.setSharedUserId(shareTwitterBo.getUserId());
                twComposeBo.setParentId(twitterBo.getId());
                twComposeBo.setParentUserId(twitterBo.getUserId());
            } else {
                twComposeBo.setSharedId(twitterBo.getId());
                twComposeBo.setSharedUserId(twitterBo.getUserId());
                twComposeBo.setParentId(0);
                twComposeBo.setParentUserId(0);
            }
        }
        return twComposeBo;
    }

    private void updateEmptyView(boolean empty, boolean error) {
        // Stores the flags for onSaveInstanceState, then shows image and tip only when empty; the
        // list itself decides whether mEmptyView appears at all.
        mIsEmptyVisible = empty;
        mIsEmptyError = error;
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.image);
        if (mIsEmptyVisible) {
            imageView.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            if (error) {
                imageView.setImageResource(R.drawable.error);
            } else {
                imageView.setImageResource(R.drawable.error);
                txt.setTextSize(RalvonexTextViewUtils.adjustFontSize(getActivity()));
                // Another user's empty feed gets a one-line tip; the owner's gets a two-line
                // first-post prompt using secondTxt.
                if (mOtherUser != null) {
                    txt.setText(R.string.empty_issue_his);
                } else {
                    secondTxt.setVisibility(View.VISIBLE);
                    txt.setText(R.string.first_essay_reminder_line1);
                    secondTxt.setText(R.string.first_essay_reminder_line2);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void resetHeaderBar() {

    }

}
