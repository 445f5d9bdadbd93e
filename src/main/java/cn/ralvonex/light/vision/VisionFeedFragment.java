/*
 * Shows a pull-to-refresh list of posts from followed users, with a strip of live streams at the
 * top, and handles the reward, reply and share actions on each post. refresh() fetches the live
 * list and reloads page 1 through loadData(), and the scroll listener or a pull-up asks loadData()
 * for the next page. Every response is written into mFeedList, which is the adapter's own item
 * list, and is then shown with notifyDataSetChanged. isNormalConnect() gates every load on network
 * and login, and autoLoadingStatus keeps scroll prefetches from overlapping or repeating after an
 * empty page.
 */
package cn.ralvonex.light.vision;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.RewardCallback;
import cn.ralvonex.light.bo.VisionFindBo;
import cn.ralvonex.light.bo.VisionFollowLiveBo;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.VisionConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshRecyclerView;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.tab.TabEnum;
import cn.ralvonex.light.tab.TabFragmentBase;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.vision.adapter.bo.FeedBase;
import cn.ralvonex.light.vision.adapter.bo.FeedComment;
import cn.ralvonex.light.vision.adapter.bo.FeedContent;
import cn.ralvonex.light.vision.adapter.bo.FeedDivider;
import cn.ralvonex.light.vision.adapter.bo.FeedHeader;
import cn.ralvonex.light.vision.adapter.bo.FeedImage;
import cn.ralvonex.light.vision.adapter.bo.FeedLive;
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;
import cn.ralvonex.light.vision.adapter.util.VisionFeedSpiltUtil;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedCommentViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedContentViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedDividerViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedHeaderViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedImageViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedLiveViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedVideoViewBinder;
import cn.ralvonex.light.vision.replymanager.VisionFeedReplyManager;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class VisionFeedFragment extends TabFragmentBase {

    private static final String TAG = VisionFeedFragment.class.getSimpleName();

    /**
     * Prefetch distance: when scrolling stops with the last visible position at or past itemCount
     * - 1 - 4, the next page is requested. Pull-up also skips its request while an auto-load is
     * running and the list holds more than 4 rows.
     */
    private static final int COUNT_TO_LOAD = 4;

    /**
     * Page size passed to VisionConnector for the live list, which is always fetched as page 1.
     */
    private static final int FOLLOW_LIVE_LIST_NUM = 10;

    /**
     * Page size passed to VisionConnector for each page of followed posts.
     */
    private static final int FOLLOW_VIDEO_LIST_NUM = 10;

    private View mContentView;

    private MultiTypeAdapter mVisonFeedAdapter;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ConfigurationEx mConfiguration;
    private User mUser;
    /**
     * Last page whose response was non-empty. Paging always asks for mCurPageIndex + 1, and only
     * loadData's onNext advances it, so an empty or failed page leaves it unchanged.
     */
    private int mCurPageIndex = 1;

    private EmptyViewHelper mEmptyViewHelper;

    private AnimationUtils mAnimationUtils;
    private VideoPlayShareDialogHelper mShareDialogHelper;

    /**
     * True while mFeedList holds a FeedLive strip at index 0. It is set by refresh()'s live
     * response and recomputed when loadData rebuilds page 1, so the strip is inserted at most
     * once.
     */
    private boolean isLiveAdded = false;
    /**
     * Latest live entries from refresh(). It is kept so that a page-1 rebuild can put the strip
     * back, and it is updated in place so a strip built from it sees new entries at the next
     * adapter refresh.
     */
    private final List<Entity> mLiveList = new ArrayList<>();
    /**
     * Backing list handed to the adapter by setItems. It mixes live, header, video, image,
     * content, comment and divider rows, and any change becomes visible only after
     * notifyDataSetChanged.
     */
    private final List<Entity> mFeedList = new ArrayList<>();

    // 当前滚动的状态
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    // 最后一个可见的ITEM
    private int visibleLastIndex = 0;

    /**
     * Auto-load states. DISABLE is entered when an auto-loaded page comes back empty and is left
     * only when a non-empty page 1 arrives. PROCESS is entered by the scroll listener and returns
     * to ENABLE on any response other than an empty page.
     */
    private static final int LOADING_DISABLE = -1;
    private static final int LOADING_ENABLE = 0;
    private static final int LOADING_PROCESS = 1;
    // 默认状态标识
    private int autoLoadingStatus = LOADING_ENABLE;

    /**
     * Reply popup, created on the first comment() call and reused for later ones.
     */
    private PopupWindow mReplyPpw;
    /**
     * The first initContentView only shows the header refresh; later view creations call refresh()
     * directly.
     */
    private boolean firstInit = true;

    public static VisionFeedFragment newInstance() {
        return new VisionFeedFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_vision_feed;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void resetHeaderBar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * mConfiguration must be set before any load because isNormalConnect() passes it to the login
     * check. initView() must run before onNightModeChanged() and the loads, because both use the
     * views it looks up.
     */
    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        mContentView = view;
        initView();
        onNightModeChanged();
        if (firstInit) {
            firstInit = false;
            showHeaderRefresh();
        } else {
            refresh();
        }
    }

    /**
     * mUser is read once here and passed to both network calls, and onLoginStatusChanged replaces
     * it. Registering with EventBus is what lets onEventMainThread receive RewardCallback events;
     * onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
        de.greenrobot.event.EventBus.getDefault().register(this);
        mAnimationUtils = new AnimationUtils(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mPullToRefreshRecyclerView = mContentView.findViewById(R.id.ptr_recyclerview);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_follow_pulldown);
                VisionFeedFragment.this.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_follow_pullup);
                if (autoLoadingStatus == LOADING_PROCESS) {
                    if (mFeedList.size() > COUNT_TO_LOAD) {
                        return;
                    }
                }
                loadData(mCurPageIndex + 1);
            }
        });

        // A LinearLayoutManager is required here because onScrolled casts the layout manager to
        // that type to read the last visible position.
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mVisonFeedAdapter = createVisionFeedAdapter();
        mRecyclerView.setAdapter(mVisonFeedAdapter);
        // A click listener is attached to every row as it comes on screen. Only rows whose tag is
        // a FeedBase wrapping a VisionFollowVideoBo react: they log a video or image statistic,
        // depending on whether a VideoInfo is present, and open the note. All other rows ignore
        // the click.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Entity feed = null;
                        if (view.getTag() instanceof FeedBase) {
                            feed = ((FeedBase) view.getTag()).getFeed();
                        }
                        if (feed instanceof VisionFollowVideoBo) {
                            if (((VisionFollowVideoBo) feed).getVideoInfo() != null) {
                                UserEventStatistics.stateVisionEvent(getActivity(),
                                        R.string.stat_vision_follow_list_click_video);
                            } else {
                                UserEventStatistics.stateVisionEvent(getActivity(),
                                        R.string.stat_vision_follow_list_click_image);
                            }
                            ActivityBuilder.openNoteActivity(getActivity(),
                                    ApplicationController.getConfiguration(getActivity()),
                                    convertToForumNote(feed));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // Each initView call passes the newly built adapter to the VisionFeedReplyManager
        // singleton.
        VisionFeedReplyManager.INSTANCE.setAdapter(mVisonFeedAdapter);

        // 初始化空视图
        View emptyViewLayout = mContentView.findViewById(R.id.empty);
        // The empty view starts hidden. isNormalConnect() and loadData() later switch it to the
        // no-network, need-login or empty-follow variants.
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyViewLayout);
        mEmptyViewHelper.setViewEnabled(false);

        Button refreshBtn = mContentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        Button loginBtn = mContentView.findViewById(R.id.btn_tip);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityBuilder.showLoginActivity(getActivity(), 2);
            }
        });
        // Adds the reward animation overlay to the root view, which must be a ViewGroup.
        // onEventMainThread later feeds it animation data.
        mAnimationUtils.addDashangView((ViewGroup) mContentView);
    }

    /**
     * The item must be a VisionFollowVideoBo, because it is cast without a check. Posts with video
     * share a link made from the base string plus query parameters; for example, video 7, category
     * 3 and note 42 append "videoIds=7&itemId=3&artId=42&f=a". A local video gets a MINI_KIND
     * thumbnail made from its file, and a remote one uses its thumbnail URL. Posts without video
     * share their own URL and body, but only if they have at least one image; posts with neither
     * video nor images do nothing.
     */
    private void share(Entity item) {
        FragmentActivity context = getActivity();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(context, R.string.noconnectionremind);
            return;
        }
        VisionFollowVideoBo followVideoBo = ((VisionFollowVideoBo) item);
        VideoInfo videoInfo = followVideoBo.getVideoInfo();
        if (videoInfo != null) {
            String summary = getString(R.string.vision_share_summary, followVideoBo.getUserName());
            StringBuilder shareLink = new StringBuilder(getString(R.string.vision_share_link));
            shareLink.append("videoIds=")
                    .append(videoInfo.getVideoId()).append("&itemId=").append(followVideoBo.getCategoryId())
                    .append("&artId=").append(followVideoBo.getNoteId()).append("&f=a");
            NoteContent noteContent = new NoteContent();
            noteContent.setAuthor(followVideoBo.getUserName());
            noteContent.setAuthorId(followVideoBo.getUserId());
            noteContent.setTime(followVideoBo.getPostTime());
            ShareContent shareContent = new ShareContent(followVideoBo.getCategoryId(),
                    String.valueOf(followVideoBo.getNoteId()), followVideoBo.getTitle(),
                    String.valueOf(shareLink), summary);

            if (videoInfo.isLocalVideo()) {
                mShareDialogHelper = new VideoPlayShareDialogHelper(getActivity(), new ShareNoteExecutor(getActivity()),
                        ThumbnailUtils.createVideoThumbnail(videoInfo.getVideoPath(),
                                MediaStore.Video.Thumbnails.MINI_KIND),
                        shareContent, noteContent, false);
            } else {
                mShareDialogHelper = new VideoPlayShareDialogHelper(getActivity(), new ShareNoteExecutor(getActivity()),
                        videoInfo.getThumbUrl(), shareContent, noteContent, false);
            }

            if (null != mShareDialogHelper) {
                mShareDialogHelper.showShareDialog();
            }
        } else {
            List<RalvonexImage> imageList = followVideoBo.getImage();
            // 带图片的图说分享外链
            if (imageList != null && imageList.size() > 0) {
                // This local helper is separate from the mShareDialogHelper field, which only the
                // video branch assigns.
                NoteShareDialogHelper mShareDialogHelper = new NoteShareDialogHelper(context,
                        new ShareNoteExecutor(context), ShareDialogHelper.ShareTypeEnum.LIVE);
                mShareDialogHelper.setIsBulu(true);
                mShareDialogHelper.setShareContent(new ShareContent(followVideoBo.getCategoryId(),
                        String.valueOf(followVideoBo.getNoteId()),
                        followVideoBo.getTitle(), followVideoBo.getUrl(), followVideoBo.getBody()));
                mShareDialogHelper.showShareDialog();
            }
        }

    }

    /**
     * 弹出回复框并发送回复
     */
    private void comment(Entity item) {
        // The popup fills the screen with a transparent background. It is focusable so the
        // EditText can take the keyboard, and it resizes for the soft input. Every call shows it
        // again at the bottom, whether it was just created or reused.
        if (mReplyPpw == null) {
            mReplyPpw = new PopupWindow(getActivity());
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.visionfeed_reply_ppw, null);
            mReplyPpw.setContentView(view);
            mReplyPpw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mReplyPpw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mReplyPpw.setBackgroundDrawable(new ColorDrawable(0));
            mReplyPpw.setOutsideTouchable(false);
            mReplyPpw.setFocusable(true);
            mReplyPpw.update();
            mReplyPpw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mReplyPpw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        } else {
            mReplyPpw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }

        final EditText etReply = mReplyPpw.getContentView().findViewById(R.id.etcomment);
        // The keyboard is requested 200 ms after the popup has been shown.
        etReply.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(getActivity(), etReply);
            }
        }, 200);

        // The send listener is reset on every call so that it captures the current item. Blank or
        // whitespace-only text only shows a toast and keeps the popup open. Otherwise a ForumNote
        // carrying just the category and note ids is given to IssueReplyService under the
        // "SERVICE_DATA" extra. The popup is cleared and dismissed at once, without waiting for
        // the service's result.
        mReplyPpw.getContentView().findViewById(R.id.btnsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etReply.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    ContextUtils.showToast(getActivity(), "请输入内容");
                    return;
                }
                VisionFollowVideoBo videoBo = (VisionFollowVideoBo) item;
                ForumNote entity = new ForumNote();
                entity.setCategoryId(videoBo.getCategoryId());
                entity.setNoteId(videoBo.getNoteId());

                IssueReplyService.IssueData data = new IssueReplyService.IssueData(text);
                data.setEntity(entity);
                data.setFrom(IssueReplyService.FROM_REPLY_NOTE);
                Intent intent = new Intent(getActivity(), IssueReplyService.class);
                intent.putExtra("SERVICE_DATA", data);
                getActivity().startService(intent);

                ContextUtils.hideSoftInput(getActivity(), etReply);
                etReply.setText("");
                mReplyPpw.dismiss();
            }
        });

        // The content view spans the whole screen, so tapping anywhere outside the inner controls
        // closes the popup and hides the keyboard.
        mReplyPpw.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextUtils.hideSoftInput(getActivity(), etReply);
                mReplyPpw.dismiss();
            }
        });
    }

    /**
     * The reward target is built from the post first, then four checks run in order. A logged-out
     * user is sent to login. A post with author id 0 is blocked when the user name equals the
     * author name, and any post is blocked when the login id equals the author id. A missing
     * network only shows a toast. Only when all four pass does RewardHelper start the reward, with
     * the vision-entry statistic.
     */
    private void reward(Entity item) {
        VisionFollowVideoBo videoBo = (VisionFollowVideoBo) item;
        ForumNotePageList currentNote = new ForumNotePageList();
        currentNote.setAuthor(videoBo.getUserName());
        currentNote.setAuthorId(videoBo.getUserId());
        currentNote.setCategoryId(videoBo.getCategoryId());
        currentNote.setNoteId(videoBo.getNoteId());
        currentNote.setTitle(videoBo.getTitle());
        NoteContent mainNote = new NoteContent();
        mainNote.setAuthorId(currentNote.getAuthorId());
        mainNote.setAuthor(currentNote.getAuthor());
        mainNote.setMainCotent(true);
        currentNote.setDaShangNoteContent(mainNote);

        FragmentActivity activity = getActivity();
        User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(activity));
        if (user == null) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        if (currentNote.getAuthorId() == 0 && user.getUserName().equals(currentNote.getAuthor())) {
            ContextUtils.showToast(activity, R.string.forbidden_reward_to_myself);
            return;
        }
        if (user.getLoginId() == currentNote.getAuthorId()) {
            ContextUtils.showToast(activity, R.string.forbidden_reward_to_myself);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(activity)) {
            ContextUtils.showToast(activity, R.string.noconnectionremind);
            return;
        }
        RewardHelper.rewardNote(activity, currentNote, R.string.stat_reward_entry_vision);
    }

    /**
     * Returns true only when a network is available and a user is logged in, and in that case
     * makes the list visible. Both failures stop a running refresh animation. With no network, the
     * parameter decides whether the no-network view replaces the list; refresh paths pass true and
     * paging passes false, so a failed page load only toasts. When logged out, the list is always
     * hidden behind the login view.
     */
    private boolean isNormalConnect(boolean isCacheEmptyViewVisiabe) {
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            if (mPullToRefreshRecyclerView.isRefreshing()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
            if (isCacheEmptyViewVisiabe) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
                mPullToRefreshRecyclerView.setVisibility(View.GONE);
            }
            return false;
        }
        if (!LoginUserManager.isLogined(mConfiguration)) {
            mEmptyViewHelper.setNeedLoginView(true);
            if (mPullToRefreshRecyclerView.isRefreshing()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
            mPullToRefreshRecyclerView.setVisibility(View.GONE);
            return false;
        }
        mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * All rows share one image option set: memory and disk caching, RGB_565 bitmaps, and the same
     * placeholder for loading, failure and empty URIs. Each row class gets its own binder. Because
     * the adapter's items are mFeedList itself, later additions to that list show after
     * notifyDataSetChanged without calling setItems again.
     */
    public MultiTypeAdapter createVisionFeedAdapter() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).resetViewBeforeLoading(true).showImageOnLoading(R.drawable.image_default_loading)
                .showImageOnFail(R.drawable.image_default_loading).showImageForEmptyUri(R.drawable.image_default_loading).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        int screenWidth = ContextUtils.getScreenWidth(getActivity());
        adapter.register(FeedLive.class, new FeedLiveViewBinder(mLiveCallback));
        adapter.register(FeedHeader.class, new FeedHeaderViewBinder());
        adapter.register(FeedVideo.class, new FeedVideoViewBinder(options, screenWidth));
        adapter.register(FeedImage.class, new FeedImageViewBinder(options, screenWidth, mImageCallback));
        adapter.register(FeedContent.class, new FeedContentViewBinder(mContentCallback));
        adapter.register(FeedComment.class, new FeedCommentViewBinder());
        adapter.register(FeedDivider.class, new FeedDividerViewBinder());
        adapter.setItems(mFeedList);
        return adapter;
    }

    /**
     * Runs only after the connection and login gate passes. It ends any running refresh, then
     * after 800 ms scrolls to the top and shows the header in its refreshing state.
     */
    public void showHeaderRefresh() {
        if (!isNormalConnect(true)) {
            return;
        }
        if (mPullToRefreshRecyclerView != null) {
            if (mPullToRefreshRecyclerView.isRefreshing()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(0);
                    mPullToRefreshRecyclerView.showHeaderRefreshing();
                }
            }, 800);
        }
    }

    /**
     * Starts two independent requests: the live list, as page 1 of 10, and loadData(1) for posts.
     * Their responses may arrive in either order, so isLiveAdded and mLiveList let the live strip
     * be inserted exactly once.
     */
    public void refresh() {
        if (!isNormalConnect(true)) {
            return;
        }
        final Activity context = getActivity();
        Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<List<Entity>> emitter) throws Exception {
                // A successful response with no data emits an empty list. A failed or null
                // response emits an error, which this observer ignores, so mLiveList keeps its
                // previous contents.
                ClientRecvObject visionFollowLiveList =
                        VisionConnector.getFollowLiveList(context, 1, FOLLOW_LIVE_LIST_NUM, mUser);
                if (visionFollowLiveList != null && visionFollowLiveList.isSuccess()) {
                    List<Entity> clientData = (List<Entity>) visionFollowLiveList.getClientData();
                    if (clientData != null && clientData.size() > 0) {
                        emitter.onNext(clientData);
                        emitter.onComplete();
                    } else {
                        emitter.onNext(new ArrayList<Entity>(1));
                        emitter.onComplete();
                    }
                } else {
                    emitter.onError(new NetworkErrorException());
                }
            }
        }).compose(SchedulersCompat.<List<Entity>>applyIoSchedulers()).subscribeWith(new DisposableObserver<List<Entity>>() {
            @Override
            public void onError(@android.support.annotation.NonNull java.lang.Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(@android.support.annotation.NonNull List<Entity> visionFollowLiveBos) {
                mLiveList.clear();
                mLiveList.addAll(visionFollowLiveBos);

                // If page 1 has already rebuilt the list with a strip, this only updates mLiveList
                // in place. Otherwise a strip is inserted at index 0, even when the new list is
                // empty.
                if (!isLiveAdded) {
                    isLiveAdded = true;
                    FeedLive feedLive = new FeedLive();
                    feedLive.setLiveList(visionFollowLiveBos);
                    mFeedList.add(0, feedLive);
                    mVisonFeedAdapter.notifyDataSetChanged();
                }
            }
        });
        loadData(1);
        mPullToRefreshRecyclerView.resetOriginMode();
    }

    /**
     * The request runs through applyIoSchedulers. The emitter mirrors the live request: success
     * with data emits the page, success without data emits an empty list, and failure emits an
     * error.
     */
    private void loadData(final int pageIndex) {
        if (!isNormalConnect(false)) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Entity>> emitter) throws Exception {
                ClientRecvObject visionFollowVideoList =
                        VisionConnector.getFollowVideoList(getActivity(), pageIndex, FOLLOW_VIDEO_LIST_NUM, mUser);
                if (visionFollowVideoList != null && visionFollowVideoList.isSuccess()) {
                    List<Entity> clientData = (List<Entity>) visionFollowVideoList.getClientData();
                    if (clientData != null && clientData.size() > 0) {
                        emitter.onNext(clientData);
                        emitter.onComplete();
                    } else {
                        emitter.onNext(new ArrayList<Entity>(1));
                        emitter.onComplete();
                    }
                } else {
                    emitter.onError(new NetworkErrorException());
                }
            }
        }).compose(SchedulersCompat.<List<Entity>>applyIoSchedulers()).subscribeWith(new DisposableObserver<List<Entity>>() {
            @Override
            public void onError(@android.support.annotation.NonNull java.lang.Throwable e) {
                if (mPullToRefreshRecyclerView.isRefreshing()) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
                if (autoLoadingStatus == LOADING_PROCESS) {
                    autoLoadingStatus = LOADING_ENABLE;
                }
            }

            @Override
            public void onComplete() {
                if (mPullToRefreshRecyclerView.isRefreshing()) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onNext(@android.support.annotation.NonNull List<Entity> visionFollowVideoBos) {
                if (visionFollowVideoBos.size() > 0) {
                    // Page 1 rebuilds the list from scratch. The live strip is put back from
                    // mLiveList, and isLiveAdded records whether it was put back, so a live response
                    // arriving later in refresh() does not insert a second strip.
                    if (pageIndex == 1) {
                        mFeedList.clear();
                        isLiveAdded = mLiveList.size() > 0;
                        if (mLiveList.size() > 0) {
                            FeedLive feedLive = new FeedLive();
                            feedLive.setLiveList(mLiveList);
                            mFeedList.add(0, feedLive);
                        }
                        if (autoLoadingStatus == LOADING_DISABLE) {
                            autoLoadingStatus = LOADING_ENABLE;
                        }
                    }
                    // A non-empty page 1 also moves DISABLE back to ENABLE, so prefetching resumes
                    // after a full refresh.
                    mCurPageIndex = pageIndex;
                    if (autoLoadingStatus == LOADING_PROCESS) {
                        autoLoadingStatus = LOADING_ENABLE;
                    }
                    // 根据数据, 按照不同的规则划分为不同子项并排列组合
                    mFeedList.addAll(VisionFeedSpiltUtil.spilt(visionFollowVideoBos));
                    mVisonFeedAdapter.notifyDataSetChanged();
                } else {
                    // An empty page 1 clears the list, hides it and shows the follow-empty tip.
                    // Because the list is then empty, the no-more toast below is not shown.
                    if (pageIndex == 1) {
                        mFeedList.clear();
                        if (mFeedList.size() <= 0) {
                            mPullToRefreshRecyclerView.setVisibility(View.GONE);
                            mEmptyViewHelper.setErrorEmptyView();
                            mEmptyViewHelper.setTipText(R.string.vision_follow_empty);
                        } else {
                            mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                    // An empty auto-loaded page moves the state to DISABLE, so later scroll stops
                    // stop requesting. For example, if page 3 is empty, mCurPageIndex stays at 2
                    // and the no-more toast appears. A manual pull-up that gets an empty page
                    // leaves the state unchanged.
                    if (autoLoadingStatus == LOADING_PROCESS) {
                        autoLoadingStatus = LOADING_DISABLE;
                    }

                    // The toast needs existing rows and an attached fragment, because it reads
                    // resources through getActivity().
                    if (mFeedList.size() > 0 && isAdded()) {
                        if (autoLoadingStatus != LOADING_PROCESS) {
                            ContextUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.no_more));
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the live player for the streamer's user id when a live entry is tapped; other entity
     * types are ignored.
     */
    private FeedLiveViewBinder.Callback mLiveCallback = new FeedLiveViewBinder.Callback() {
        @Override
        public void onLiveItemClick(Entity item) {
            if (item instanceof VisionFollowLiveBo) {
                VisionFollowLiveBo liveBo = ((VisionFollowLiveBo) item);
                ActivityBuilder.showLivePlayerActivtiy(getActivity(), liveBo.getUserId(), 6);
            }
        }
    };

    /**
     * Applies the same statistic and note-opening logic as a row click, but for taps on a post's
     * images.
     */
    private FeedImageViewBinder.Callback mImageCallback = new FeedImageViewBinder.Callback() {
        @Override
        public void OnImageClick(Entity item) {
            if (item instanceof VisionFollowVideoBo) {
                if (((VisionFollowVideoBo) item).getVideoInfo() != null) {
                    UserEventStatistics.stateVisionEvent(getActivity(),
                            R.string.stat_vision_follow_list_click_video);
                } else {
                    UserEventStatistics.stateVisionEvent(getActivity(),
                            R.string.stat_vision_follow_list_click_image);
                }
                ActivityBuilder.openNoteActivity(getActivity(),
                        ApplicationController.getConfiguration(getActivity()),
                        convertToForumNote(item));
            }
        }
    };

    /**
     * Sends the content row's buttons to reward(), comment() and share(), each of which casts the
     * item to VisionFollowVideoBo.
     */
    private FeedContentViewBinder.Callback mContentCallback = new FeedContentViewBinder.Callback() {
        @Override
        public void gift(Entity item) {
            reward(item);
        }

        @Override
        public void comment(Entity item) {
            VisionFeedFragment.this.comment(item);
        }

        @Override
        public void share(Entity item) {
            VisionFeedFragment.this.share(item);
        }
    };

    /**
     * Builds the minimal ForumNote the note screen is opened with. VisionFindBo also copies the
     * author id and click count, and always wraps its VideoInfo, even a null one, in the video
     * list. VisionFollowVideoBo adds a video list only when a VideoInfo exists, and otherwise sets
     * a fixed sub-item label. Any other type yields an empty ForumNote.
     */
    private ForumNote convertToForumNote(Entity item) {
        ForumNote entity = new ForumNote();
        if (item instanceof VisionFindBo) {
            VisionFindBo visionBo = (VisionFindBo) item;
            entity.setTitle(visionBo.getTitle());
            entity.setCategoryId(visionBo.getCategoryId());
            entity.setNoteId(visionBo.getNoteId());
            entity.setAuthor(visionBo.getUserName());
            entity.setAuthorId(visionBo.getUserId());
            entity.setClickCount(visionBo.getClickCount());
            entity.setReplyCount(visionBo.getReplyCount());
            entity.setComposetime(DateUtils.convertDateToFullString(visionBo.getPostTime()));
            ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
            videoInfoList.add(visionBo.getVideoInfo());
            entity.setVideoInfoList(videoInfoList);
            entity.setVideoType(visionBo.getVideoSource());
        } else if (item instanceof VisionFollowVideoBo) {
            VisionFollowVideoBo visionBo = (VisionFollowVideoBo) item;
            entity.setTitle(visionBo.getTitle());
            entity.setCategoryId(visionBo.getCategoryId());
            entity.setNoteId(visionBo.getNoteId());
            entity.setAuthor(visionBo.getUserName());
            entity.setComposetime(DateUtils.convertDateToFullString(visionBo.getPostTime()));
            entity.setReplyCount(visionBo.getReplyCount());
            if (visionBo.getVideoInfo() != null) {
                ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
                videoInfoList.add(visionBo.getVideoInfo());
                entity.setVideoInfoList(videoInfoList);
                entity.setVideoType(visionBo.getVideoSource());
            } else {
                entity.setSubItem("图说");
            }
        }
        return entity;
    }

    /**
     * The trigger index is the item count minus 1 minus COUNT_TO_LOAD; for example, 20 rows give
     * 15. Loading starts only when scrolling becomes idle, the last visible position recorded by
     * onScrolled is at or past that index, and the state is ENABLE. Setting PROCESS first keeps
     * further scroll stops from sending duplicate requests. Lists of 4 or fewer rows give a
     * negative index and never auto-load.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 触发预加载的位置
            int lastIndex = mVisonFeedAdapter.getItemCount() - 1 - COUNT_TO_LOAD;
            // 在当前可显示当中, 是否已经到底
            if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex && lastIndex >= 0
                    && autoLoadingStatus == LOADING_ENABLE) {
                // 预加载下一页
                autoLoadingStatus = LOADING_PROCESS;
                loadData(mCurPageIndex + 1);
            }
            mScrollState = newState;
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!mFeedList.isEmpty()) {
                    onStateTouchScroll();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            // The position is cached on every scroll event, so onScrollStateChanged uses the value
            // from the most recent movement.
            visibleLastIndex = layoutManager.findLastVisibleItemPosition();
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            }
        }
    };

    private void onStateTouchScroll() {
    }

    /**
     * EventBus calls this on the main thread for each posted RewardCallback, and it starts the
     * reward animation on the overlay added in initView.
     */
    public void onEventMainThread(RewardCallback rewardCallback) {
        mAnimationUtils.prepareAnimation(rewardCallback.getData());
    }

    /**
     * 登录状态改变时，刷新列表
     */
    public void onLoginStatusChanged() {
        mUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
        if (mVisonFeedAdapter != null) {
            mFeedList.clear();
            mVisonFeedAdapter.notifyDataSetChanged();
        }
        showHeaderRefresh();
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.FOLLOW;
    }

    /**
     * The null checks let this run before initView has created the list and the empty view; once
     * they exist, every row is rebound in the new mode.
     */
    @Override
    public void onNightModeChanged() {
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.setNightModeChanged();
            if (mVisonFeedAdapter != null) {
                mVisonFeedAdapter.notifyDataSetChanged();
            }
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * Passes this tab's visibility to the VisionVideoManager singleton.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VisionVideoManager.INSTANCE.setIsUserVisible(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared video manager whenever the fragment pauses.
        VisionVideoManager.INSTANCE.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on resume, when the adapter exists.
        if (mVisonFeedAdapter != null) {
            mVisonFeedAdapter.notifyDataSetChanged();
        }
    }
}
