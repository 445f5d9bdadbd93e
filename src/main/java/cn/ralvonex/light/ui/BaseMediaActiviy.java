/*
 * Drives a note's media screen: it reads the note from the launching intent, builds the action
 * bar, a sticky scrolling layout, a comment list with a header, a bottom compose bar and a
 * rewarder popup, then loads note pages and rewarder pages in the background. loadNote fetches one
 * page at a time on the IO schedulers, and dealwithResult stores it in mNoteContentList, advances
 * mCurPageNo and appends filtered replies to mCommentList, which the wrapped adapter displays.
 * loadRewarder pages rewarders into mRewarderList through dealwithRewardResult, which also
 * rebuilds the avatar strip on its first page. Comments are handed to IssueReplyService, and the
 * list is only updated locally when the matching EventBus Bundle event comes back. onCreate must
 * validate the note first and must build the views in initView before any load starts, because
 * every result handler writes straight into those views.
 */
package cn.ralvonex.light.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.bo.RewarderRankList;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnItemClickNoDoubleListener;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.RalvonexTextViewUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.adapter.RewardDetailAdapter;
import cn.ralvonex.light.video.adapter.VideoCommentAdapter;
import cn.ralvonex.light.video.play.VideoPlayActiviy;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.video.widget.LoadMoreWrapper;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.NotePicturePreview;
import cn.ralvonex.light.view.NotePicturePreviewHelper;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.light.widget.BaseStickyNavLayout;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.Utils;

import com.sackcentury.shinebuttonlib.ShineButton;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 媒体通用界面基类
 */
public class BaseMediaActiviy extends ActionBarActivityBase implements View.OnClickListener {
    private static final String TAG = BaseMediaActiviy.class.getSimpleName();
    /**
     * Note being shown, identified by category id and note id; when it comes from a deep link it
     * has no author, and updateView fills the author in from the first loaded page.
     */
    protected ForumNote mForumNote;
    /**
     * Backing list shared with VideoCommentAdapter; it holds only reply NoteContent items, because
     * filterNoteContent drops the main post and paid replies before anything is added, and adapter
     * positions are one higher than indices here due to the header row.
     */
    private List<Entity> mCommentList = new ArrayList<Entity>();
    /**
     * Shared with RewardDetailAdapter; on the first reward page it is rebuilt with the logged-in
     * user's own entry moved to index 0 when that user has rewarded.
     */
    private List<Entity> mRewarderList = new ArrayList<>();

    protected TextView mTvTitle;
    protected ImageView mIvAvatar;
    protected TextView mTvName;
    protected TextView mViewCount;
    protected TextView mTvContent;
    public Button mBtnFollow;

    protected View mBottomView;
    private View mBtnSend;
    private View mBtnShare;
    private View mBtnReward; // 打赏按钮
    private ImageView mIvReward; // 打赏
    private TextView mTvRewardInfo; // 打赏信息
    public ImageView mIvClose;
    public ImageView mIvMore;
    private TextView mTvCommentCount;
    private TextView mTvTotalCount;
    private TextView mTvTotalAmount;

    protected TextView mCommentEmptyView;
    protected View mLlCommentCount;
    protected View mHeaderView;

    protected Configuration mConfiguration;
    protected boolean mIsAuthor;
    protected ShareDialogHelper mShareDialogHelper;
    protected VideoPlayShareDialogHelper mMenuMoreDialogHelper;
    /**
     * Last page that loaded successfully; it changes only in dealwithResult on success, so a
     * failed request leaves it pointing at the previous page.
     */
    private int mCurPageNo = 1;
    /**
     * Page number actually requested by loadNote; load-more sets it to mCurPageNo + 1, and after a
     * failure it stays on the failed page so the retry footer asks for the same page again.
     */
    protected int mLoadPageNo = 1; // 加载帖子页号
    /**
     * Next rewarder page to request; dealwithRewardResult increments it only after a non-empty
     * successful page, and it is reset to 1 in onCreate and after request code 1011.
     */
    private int rewardPageIndex = 1;
    /**
     * Cleared once a rewarder page comes back empty; the popup list's scroll listener then stops
     * asking for more.
     */
    private boolean mHasMoreRewardInfo = true;
    /**
     * Set while a rewarder request is in flight so that the frequently firing onScroll callback
     * cannot start overlapping requests.
     */
    private boolean mIsLoadingRewardInfo = false;

    protected boolean isLoadingMore = false;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecyclerView mCommentRecyclerView;

    private ForumNotePageList mForumNotePageList;
    /**
     * First entry of the first page, which is the main post itself; it supplies the like count and
     * stays null until page 1 has loaded, so the like handler returns early before that.
     */
    NoteContent mainNoteContent;
    /**
     * When non-null, the send button posts a sub-comment to this floor instead of a top-level
     * comment, and the image attachment controls are hidden.
     */
    private NoteContent mCurCommentNC = null; // 当前正在评论或回复的楼层
    protected boolean isKeyboardShowed = false;
    protected boolean isImgListShowed = false;

    // 动画增强显示获取打赏图标
    private AnimationUtils mAnimationUtils;
    protected AvatarAdapterHelper mAvatarAdapterHelper;
    private RewardDetailAdapter mRewardDetailAdapter; // 打赏用户列表
    private ListView mRewardDetailList; // 打赏用户列表
    private LinearLayout mRewardLinearLayout; // 评论楼顶部打赏列表滚动条
    private PopupWindow mPopupWindow; // 打赏用户列表的弹出窗口
    private View mPopupWindowMainView; // 打赏用户列表弹出主视图
    private ImageButton mBtnClose; // 关闭打赏用户列表
    private View mEmptyView;

    private View mRlReward; // 打赏 赏不
    private View mRlImage; // 添加图片
    private View mBtnImage;
    private View mBtnRedPoint;
    private View mOverLayView;

    private View mHlImgList;
    private NotePicturePreview mNotePicturePreview;
    private NotePicturePreviewHelper mNotePicturePreviewHelper;
    private EditText mEtComment; // 编辑框
    protected BaseStickyNavLayout mStickyNavLayout;

    private PopupWindow commentsPopupWindow; // 评论的PopupWindow
    private ShineButton sbZan;
    private TextView tvZanCount;
    private TextView tvHeadFenCount;
    private View layoutFen;   //头部带分:view
    private View layoutZan;  //底部点赞view
    private View mFloatVideoView;
    private View mActionbarView;
    /**
     * Reply count shown in the header; -1 means not yet known, updateView copies the server value
     * only once, and each locally posted comment then adds one, so later page loads do not reset
     * it.
     */
    int mReplyCount = -1;
    protected boolean bDefaultShowBtmBar = false; // 文章是否默认显示底部

    /**
     * 百度统计
     *
     * @param context
     * @param resId
     */
    protected void baiduTongji(BaseMediaActiviy context, int resId) {
        UserEventStatistics.stateVisionEvent(context, resId);
    }

    /**
     * Opens the picture viewer for one image: the numeric id is taken from the file name in the
     * URL, and the slide URL is built from this note and the given author id.
     */
    protected void browerLargeImage(String url, int uid) {
        // Stays 0 when the URL is empty or its last segment has no dot, because parsePicId then
        // returns null or throws, and both failures are caught below.
        int picId = 0;
        try {
            picId = Integer.parseInt(parsePicId(url));
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        ActivityBuilder.showPictureActivity(this, url, null, picId, QingConnecor
                        .getBaseSlidePictureURL(this, mForumNote.getCategoryId(), mForumNote.getNoteId(), uid, false,
                                50, "1"),
                mForumNote);
    }


    /**
     * Hook that subclasses override; its value is passed into the IssueData built by comment() so
     * the reply service can tell the kind of note.
     */
    protected boolean isTuShuo() {
    	return false;
    }

    /**
     * Hook for subclasses to set their layout; it runs before initView, which looks up every view
     * by id, so the content view must already be in place.
     */
    protected void initContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The extra may be absent; initMediaContent then falls back to the intent's data URI.
        mForumNote = (ForumNote) getIntent().getSerializableExtra("constant_note");
        // A true result means finish() was already called, so no views are built and no requests
        // start.
        if (this.initMediaContent()) {
            return;
        }

        mForumNotePageList = createForumPageList(mForumNote);
        mConfiguration = ApplicationController.getConfiguration(this);
        // isAuthor reads the login state through mConfiguration, so it must run after the
        // configuration is fetched on the previous line.
        mIsAuthor = isAuthor();

        this.initContentView();
        mAnimationUtils = new AnimationUtils(this);
        initView();
        // Requests page 1 (mLoadPageNo starts at 1); passing true shows a loading dialog, but only
        // for ArticleActivity, as loadNote decides.
        loadNote(true);

        // 加载用户打赏列表
        rewardPageIndex = 1;
        mHasMoreRewardInfo = true;
        mIsLoadingRewardInfo = false;
        getRewarderAndCheckFollow();
    }

    /**
     * Builds a minimal note from a deep-link URI's categoryId and noteId query parameters; title
     * and author stay unset. noteId must be a decimal integer, since Integer.parseInt throws
     * otherwise, and a null return means the intent had no data URI.
     */
    protected ForumNote getForumNote(@NonNull Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String categoryId = uri.getQueryParameter("categoryId");
            String noteId = uri.getQueryParameter("noteId");
            ForumNote note = new ForumNote();
            note.setCategoryId(categoryId);
            note.setNoteId(Integer.parseInt(noteId));
            return note;
        }
        return null;
    }

    /**
     * Starts two independent background requests; their results arrive in any order and touch
     * different views.
     */
    protected void getRewarderAndCheckFollow() {
        loadRewarder();
        checkFollow();
    }

    /**
     * Counts every row of the outermost adapter, so the header and any load-more footer are
     * included along with the comments.
     */
    public int getCommentItemCount() {
        return mLoadMoreWrapper.getItemCount();
    }

    /**
     * Returns true after finishing the activity when no usable note exists: the category id must
     * be non-empty and the note id at least 1, so a deep link with noteId=0 is rejected.
     */
    protected boolean initMediaContent() {
        if (mForumNote == null) {
            mForumNote = getForumNote(this.getIntent());
        }
        if (mForumNote == null || TextUtils.isEmpty(mForumNote.getCategoryId()) || mForumNote.getNoteId() < 1) {
            finish();
            return true;
        }
        return false;
    }

    protected void initCommentEmptyView() {
    }

    protected void initShareUI() {
    }

    @SuppressWarnings("deprecation")
	protected void initView() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // ArticleActivity gets its own action bar layout, while all other subclasses share the
            // video-play one; both layouts must contain the ids looked up below.
            if(this instanceof ArticleActivity){
                actionBar.setCustomView(R.layout.activity_article_actionbar);
            }else {
                actionBar.setCustomView(R.layout.activity_videoplay_actionbar);
            }

            mActionbarView = actionBar.getCustomView();

            layoutFen = mActionbarView.findViewById(R.id.layout_top_fen);
            tvHeadFenCount = mActionbarView.findViewById(R.id.tv_top_fen_count);
            mIvAvatar = mActionbarView.findViewById(R.id.ivavatar);

            mIvAvatar.setOnClickListener(this);
            mAvatarAdapterHelper = new AvatarAdapterHelper(this);
            // The avatar uses the intent note's author id, which is 0 for a deep link; updateView
            // shows it again once the first page supplies the real id.
            mAvatarAdapterHelper.showAvatar(mIvAvatar, mForumNote.getAuthorId());
            mTvName = mActionbarView.findViewById(R.id.tvname);
            mTvName.setOnClickListener(this);
            mTvName.setText(mForumNote.getAuthor());
            mViewCount = mActionbarView.findViewById(R.id.tvviewcount);
            mBtnFollow = mActionbarView.findViewById(R.id.btnfollow);
            mBtnFollow.setOnClickListener(this);
            mIvClose = mActionbarView.findViewById(R.id.close);
            mIvClose.setOnClickListener(this);
            mIvMore = mActionbarView.findViewById(R.id.main_menu_more);
            mIvMore.setOnClickListener(this);

            // The bar starts in the white style over the gradient; the sticky layout's scroll
            // listener installed in setNightUI switches it later.
            showWhiteActionBarUI();
        }

        mEmptyView = this.findViewById(R.id.id_empty_view);
        mFloatVideoView = this.findViewById(R.id.id_video_view_with_del);

        mStickyNavLayout = findViewById(R.id.id_stickyNavLayout);
        this.initStickNavLayout();
        mCommentRecyclerView = findViewById(R.id.rvcomment);
        mCommentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated without a parent and added to the list as its header row, so all title, count
        // and reward views are looked up through mHeaderView rather than the activity.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.videoplay_headview, null);
        // 视频打赏列表PopupWindow
        mPopupWindowMainView = LayoutInflater.from(this).inflate(R.layout.video_play_reward_detail, null);
        // A tap anywhere on the popup's root that a child does not consume closes the rewarder
        // popup.
        mPopupWindowMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        mRewardLinearLayout = mHeaderView.findViewById(R.id.llreward);

        mRewardDetailList = mPopupWindowMainView.findViewById(R.id.id_reward_list);
        mBtnClose = mPopupWindowMainView.findViewById(R.id.id_reward_detail_close);
        mBtnClose.setOnClickListener(this);
        mTvTotalCount = mPopupWindowMainView.findViewById(R.id.id_reward_count);
        mTvTotalAmount = mPopupWindowMainView.findViewById(R.id.id_reward_amount);
        mRewardDetailAdapter = new RewardDetailAdapter(this, mRewarderList);

        // Full-screen and focusable, so while it is shown the back key reaches it first;
        // onBackPressed also dismisses it before leaving the screen.
        mPopupWindow = new PopupWindow(mPopupWindowMainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRewardDetailList.setAdapter(mRewardDetailAdapter);
        mRewardDetailList.setOnItemClickListener(new OnItemClickNoDoubleListener() {
            @Override
            public void onItemClickNoDouble(AdapterView<?> parent, View view, int position, long id) {
                // Builds a lightweight User from the rewarder's id and name to open that profile,
                // then closes the popup so going back lands on this screen.
                RewarderDetail detail = (RewarderDetail) parent.getItemAtPosition(position);
                String username = detail.getShangUsername();
                User user = new User();
                user.setLoginId(detail.getShangUserid());
                user.setUserName(username);
                ActivityBuilder.showProfileActivity(BaseMediaActiviy.this, user);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        mRewardDetailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pages only while the popup is visible, no request is running and more data
                // exists; for example first visible 10 plus 8 visible reaches a total of 18, so
                // the next page is requested.
                if (mPopupWindow != null && mPopupWindow.isShowing() && !mIsLoadingRewardInfo && mHasMoreRewardInfo) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadRewarder();
                    }
                }
            }
        });

        mTvCommentCount = mHeaderView.findViewById(R.id.tvcommentcount);
        mCommentEmptyView = mHeaderView.findViewById(R.id.commentempty);
        mLlCommentCount = mHeaderView.findViewById(R.id.llcommentcount);
        initCommentEmptyView();

        mTvTitle = mHeaderView.findViewById(R.id.tvtitle);
        mTvTitle.setText(HtmlUtils.filterTitleHtml(mForumNote.getTitle()));
        mTvContent = mHeaderView.findViewById(R.id.tvContent);

        // Initial line from the intent note's compose time and click count; updateView replaces it
        // with the server's values after page 1 loads.
        String postTime = DateUtils.getEventMsgTime(mForumNote.getComposetime());
        StringBuilder builder = new StringBuilder();
        builder.append(postTime);
        builder.append("  ");
        updateCountView(builder.append(Utils.parseClickCount(mForumNote.getClickCount())));

        // 初始打赏相关
        mRlReward = mHeaderView.findViewById(R.id.rlreward);
        mIvReward = mRlReward.findViewById(R.id.ivreward);
        mTvRewardInfo = mRlReward.findViewById(R.id.tvcount);
        mRlReward.setOnClickListener(this);

        // 底部评论框
        mBtnSend = findViewById(R.id.btnsend);
        mBtnSend.setOnClickListener(this);

        // 底部分享
        mBtnShare = findViewById(R.id.ibshare);
        mBtnShare.setOnClickListener(this);
        // 底部打赏
        mBtnReward = findViewById(R.id.ibreward);
        mBtnReward.setOnClickListener(this);

        layoutZan = findViewById(R.id.layout_zan);
        layoutZan.setOnClickListener(this);
        tvZanCount = findViewById(R.id.tv_zan_count);
        sbZan = findViewById(R.id.sb_zan);
        sbZan.setClickable(false);
        // The like control exists only when the switch config enables it; popDownBottomBar keeps
        // to the same rule when it restores the control.
        layoutZan.setVisibility(SwitchConfig.get().isFenAvailable() ? View.VISIBLE : View.GONE);

        final ImageView ivLayoutZan = findViewById(R.id.iv_layout_zan);
        // Double-tap liking is limited to TuShuoActiviy and VideoPlayActiviy screens whose layout
        // has the overlay icon.
        if (SwitchConfig.get().isFenAvailable() && ((this instanceof TuShuoActiviy) || (this instanceof VideoPlayActiviy)) && (ivLayoutZan != null)) {

            mStickyNavLayout.setOnDoubleTapListener(new BaseStickyNavLayout.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap() {
                    // Grows the icon from 20% to full size around its centre in 500 ms; the shrink
                    // animation below has a 1000 ms start offset, so it begins only after the grow
                    // has finished and then hides the icon.
                    ScaleAnimation showAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    showAnim.setDuration(500);
                    showAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            ivLayoutZan.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    ScaleAnimation hideAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    hideAnim.setDuration(300);
                    hideAnim.setStartOffset(1000);
                    hideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ivLayoutZan.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(showAnim);
                    set.addAnimation(hideAnim);
                    ivLayoutZan.startAnimation(set);

                    // Reuses the like click path in onClick, so a double tap votes exactly as
                    // tapping the like control does.
                    layoutZan.performClick();

                    return false;
                }
            });

        }

        mEtComment = findViewById(R.id.etcomment);
        // Gaining focus is the trigger that switches the bottom bar into compose mode; losing
        // focus does nothing here, and the keyboard listener handles closing.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    popUpBottomBar();
                    showKeyboard();
                }
            }

        });

        MultiItemTypeAdapter<Entity> mAdapter = new VideoCommentAdapter<>(this, mCommentList, mForumNotePageList);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                TextView tvComment = holder.itemView.findViewById(R.id.tvcomment);
                // Subtracts one because the header view occupies position 0 of the wrapped
                // adapter.
                NoteContent nc = (NoteContent) mCommentList.get(position - 1);
                // Tapping the comment text starts a top-level reply prefixed with "@author ";
                // clearing mCurCommentNC makes the send button call comment() rather than
                // sendSubComment().
                if (view == tvComment) {
                    mCurCommentNC = null;
                    String content = "@" + nc.getAuthor() + " ";
                    mEtComment.setText(content);
                    mEtComment.setSelection(content.length());
                    // 选择评论框
                    popUpBottomBar();
                    showKeyboard();
                }
                // Views tagged with an image open it full size, with the comment's author id
                // passed on for the slide URL.
                Object tag = view.getTag();
                if (tag instanceof RalvonexImage) {
                    RalvonexImage previewImage = (RalvonexImage) tag;
                    browerLargeImage(previewImage.getLargeUri(), nc.getAuthorId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                final TextView tvComment = holder.itemView.findViewById(R.id.tvcomment);
                final NoteContent nc = (NoteContent) mCommentList.get(position - 1);
                // Only entries with a positive reply id get the action popup; locally added
                // comments built in onEventMainThread have no reply id set, so they return here.
                int replyId = nc.getReplyId();
                if (replyId <= 0) {
                    return false;
                }
                if (tvComment != null) {
                    // The popup's actions call back into this activity's onClick with the
                    // NoteContent as the view tag, which is why onClick handles the pop_comments
                    // ids.
                    commentsPopupWindow = ApplicationUtils.showVideoCommentsPopupWindow(BaseMediaActiviy.this, view,
                            nc, BaseMediaActiviy.this, mIsAuthor);
                    commentsPopupWindow.setFocusable(true);
                    tvComment.setSelected(true);
                }
                commentsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (tvComment != null) {
                            tvComment.setSelected(false);
                        }
                    }
                });
                return false;
            }
        });

        // Wrapping order is comment adapter, then header wrapper, then load-more wrapper; the
        // header added here is what shifts item positions by one.
        HeaderAndFooterWrapper<Entity> mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        mHeaderAndFooterWrapper.addHeaderView(mHeaderView);
        // 包装成加载更多适配器
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        mCommentRecyclerView.setAdapter(mLoadMoreWrapper);
        mLoadMoreWrapper.setLoadMoreView(R.layout.default_loading);
        //加载更多设置
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Guards against overlapping page requests. isLoadingMore is set in loadNote and
                // cleared when the request finishes.
                if (isLoadingMore) return;
                // Shows the loading footer and requests the page after the last successful one;
                // for example with mCurPageNo 2 it asks for page 3, even if an earlier attempt had
                // failed.
                mLoadMoreWrapper.showLoadMoreView(true);
                mLoadMoreWrapper.setLoadMoreText(getString(R.string.loading));
                mLoadPageNo = mCurPageNo;
                mLoadPageNo++;
                baiduTongji(BaseMediaActiviy.this, R.string.stat_vision_load_more_comment);
                loadNote(false);
                // Clears the retry marker that dealwithResult sets on failure, so the footer acts
                // as a loading row rather than a retry button.
                mLoadMoreWrapper.setLoadMoreTag(null);
            }
        });

        mCommentRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mStickyNavLayout != null) {
                    mStickyNavLayout.setRecyclerViewContentHeight(0);
                }
            }
        });

        mBottomView = findViewById(R.id.rlbottom);
        mOverLayView = findViewById(R.id.overlay);
        // The overlay covers the content while composing; lifting a finger anywhere on it cancels
        // the reply, and returning true keeps every touch from reaching the views beneath.
        mOverLayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cancelReply();
                }
                return true;
            }

        });

        // Attaches the reward animation's view to the root container; prepareAnimation in
        // onActivityResult plays it there.
        mAnimationUtils.addDashangView((ViewGroup) findViewById(R.id.root));

        mHlImgList = findViewById(R.id.hlimglist);
        mRlImage = findViewById(R.id.rladdimg);
        mBtnRedPoint = findViewById(R.id.btnredpoint);
        mBtnImage = findViewById(R.id.btnimg);
        mBtnImage.setOnClickListener(this);

        mNotePicturePreview = findViewById(R.id.picture_preview_main);
        mNotePicturePreviewHelper = new NotePicturePreviewHelper(this, mNotePicturePreview);
        mNotePicturePreviewHelper.setOnPicturePreviewClickListener(new OnPictureClickListener() {
            @Override
            public void onPictureClicked(IssueImageEntity issueImageEntity, int actionType) {
                // 删除图片后刷新图片按钮
                if (actionType == 1) {
                    updateImageBtn();
                }
            }
        });
        // Must follow the lookups above, because the layout listener calls popUpBottomBar and
        // popDownBottomBar, which touch the send, share, reward, like, image and overlay views.
        spyKeyboardStatus();
        initBottombarView();

        // Applying colours also installs the sticky layout's scroll listener, so it runs last,
        // once every view it recolours has been found.
        setNightUI();

    }

    protected void initBottombarView() {

    }

    protected void initStickNavLayout() {

    }

    /**
     * Every layout pass of the window decides the bar mode: while the keyboard is up it enters
     * compose mode; once the keyboard is gone it returns to normal mode, unless the image list is
     * open in the keyboard's place.
     */
    private void spyKeyboardStatus() {
        final View activityRoot = getWindow().getDecorView();
        activityRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (isKeyboardShown()) {
                    popUpBottomBar();
                } else if (!isImgListShowed) {
                    popDownBottomBar();
                }
            }
        });
    }

    /**
     * Treats the keyboard as shown when the visible frame ends more than 100 dp above the decor
     * view's bottom; at density 3 that is 300 px, so an 800 px keyboard counts and a 90 px
     * navigation inset does not.
     */
    private boolean isKeyboardShown() {
        final View activityRoot = getWindow().getDecorView();
        Rect r = new Rect();
        activityRoot.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = activityRoot.getResources().getDisplayMetrics();
        double heightDiff = activityRoot.getBottom() - r.bottom;
        return heightDiff > 100 * metrics.density;
    }

    /**
     * Compose mode: send replaces share, reward and like, the image button appears unless replying
     * to a floor, and the overlay starts catching taps; the statistics event is recorded on each
     * call.
     */
    private void popUpBottomBar() {
        baiduTongji(BaseMediaActiviy.this, R.string.stat_vision_comment);
        mBtnSend.setVisibility(View.VISIBLE);
        mBtnReward.setVisibility(View.GONE);
        mBtnShare.setVisibility(View.GONE);
        layoutZan.setVisibility(View.GONE);
        showImgBtn();
        mOverLayView.setVisibility(View.VISIBLE);
    }

    /**
     * Opening the keyboard always closes the image list, so the two never show together.
     */
    protected void showKeyboard() {
        mEtComment.requestFocus();
        ContextUtils.showSoftInput(this, mEtComment);
        isKeyboardShowed = true;
        hideImgListView();
    }

    /**
     * Normal mode discards any typed text; the like control comes back only if the switch config
     * enables it.
     */
    private void popDownBottomBar() {
        mBtnSend.setVisibility(View.GONE);
        mEtComment.setText("");
        mBtnReward.setVisibility(View.VISIBLE);
        mBtnShare.setVisibility(View.VISIBLE);
        if(SwitchConfig.get().isFenAvailable()){
            layoutZan.setVisibility(View.VISIBLE);
        }
        hideImgBtn();
        hideImgListView();
        mOverLayView.setVisibility(View.GONE);
    }

    /**
     * Text is cleared here only when leaving a sub-comment reply, so a top-level draft survives
     * closing the keyboard while one to a floor does not.
     */
    protected void hideKeyboard() {
        ContextUtils.hideSoftInput(this, mEtComment);
        isKeyboardShowed = false;
        mEtComment.clearFocus();
        if (mCurCommentNC != null) {
            mCurCommentNC = null;
            mEtComment.setText("");
        }
    }

    /**
     * Sub-comments cannot carry pictures, so the attach button is hidden while a floor is
     * targeted.
     */
    private void showImgBtn() {
        if (mCurCommentNC != null) {
            mRlImage.setVisibility(View.GONE);
        } else {
            mRlImage.setVisibility(View.VISIBLE);
            updateImageBtn();
        }
    }

    private void hideImgBtn() {
        mRlImage.setVisibility(View.GONE);
    }

    /**
     * isImgListShowed is set before hideKeyboard so that, when the keyboard closes, the layout
     * listener sees the flag and keeps the bar in compose mode.
     */
    private void showImgListView() {
        if (mCurCommentNC != null) {
            // 当前是子评论状态 不能添加多媒体资源
            return;
        }
        isImgListShowed = true;
        mHlImgList.setVisibility(View.VISIBLE);
        updateImageBtn();
        hideKeyboard();
    }

    private void hideImgListView() {
        mHlImgList.setVisibility(View.GONE);
        isImgListShowed = false;
    }

    /**
     * Formats the given text through the viewcount string resource.
     */
    protected void updateCountView(StringBuilder builder) {
        mViewCount.setText(getString(R.string.viewcount, builder.toString()));
    }

    @SuppressWarnings("deprecation")
    protected void updateView() {
        if (mNoteContentList == null) {
            return;
        }

        // An author id below 1 means the note came from a deep link; the page's author then fills
        // in the name, title and avatar.
        if (mForumNote.getAuthorId() < 1) {
            mForumNote.setAuthor(mNoteContentList.getAuthor());
            mForumNote.setAuthorId(mNoteContentList.getAuthorId());
            mTvName.setText(mForumNote.getAuthor());
            mTvTitle.setText(HtmlUtils.filterTitleHtml(mForumNote.getTitle()));

            mAvatarAdapterHelper = new AvatarAdapterHelper(this);
            mAvatarAdapterHelper.showAvatar(mIvAvatar, mForumNote.getAuthorId());
        }
        if (mReplyCount < 0) {
            mReplyCount = mNoteContentList.getReplycount();
        }
        // Folded replies are subtracted for display; for example 30 replies with 4 folded shows
        // 26.
        mTvCommentCount.setText(getString(R.string.comment_count,
                Integer.toString(mReplyCount - mNoteContentList.getFoldCount())));

        StringBuilder builder = new StringBuilder();
        // The date prefix appears only when the server page has a compose time; the click count
        // always comes from the page.
        if (!TextUtils.isEmpty(mNoteContentList.getComposeTime())) {
            builder.append(DateUtils.getEventMsgTime(mForumNote.getComposetime()));
            builder.append("  ");
        }
        updateCountView(builder.append(Utils.parseClickCount(mNoteContentList.getClickcount())));

        List<Entity> listData = mNoteContentList.getList();
        mainNoteContent = (NoteContent) listData.get(0);

        // Counts below 1 show a text label instead of a zero.
        if (mainNoteContent.getUpCount() < 1) {
            tvZanCount.setText("赞");
        } else {
            tvZanCount.setText(FenUtil.parseToWan(mainNoteContent.getUpCount()));
        }

        if (layoutFen != null) {
            // The header score is shown only when the switch config enables it and the main post's
            // count is positive.
            if (SwitchConfig.get().isFenAvailable() && mainNoteContent.getTyf() > 0) {
                layoutFen.setVisibility(View.VISIBLE);
                tvHeadFenCount.setText(FenUtil.parseToWan(mainNoteContent.getTyf()));
            } else {
                layoutFen.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Most recently loaded page, replaced on every successful load; reward() and request code 4104
     * build the reward target from it and do nothing while it is null.
     */
    protected NoteContentList mNoteContentList;

    // 加载帖子内容
    // 加载回复列表
    protected void loadNote(boolean loading) {
        // Set before the request so onLoadMoreRequested ignores further triggers; the success and
        // failure handlers clear it.
        isLoadingMore = true;
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        // The network call sits inside map so that it runs on the IO scheduler applied by compose;
        // mLoadPageNo is read when the call runs, while the user is captured now.
        Observable<ClientRecvObject> observable = Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        return ForumConnector.getNoteContent(BaseMediaActiviy.this,
                                forumNote.getCategoryId(),
                                forumNote.getNoteId(),
                                mLoadPageNo,
                                0,
                                "",
                                true,
                                user,
                                false);
                    }
                }).compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers());


        // Only the first load of an ArticleActivity shows the blocking loading dialog; load-more
        // and reloads stay silent.
        if (loading && this instanceof ArticleActivity) {
            observable = observable.compose(LoadingTransformer.<ClientRecvObject>applyLoading
                    (this, getResources().getString(R.string.loading)));
        }

        observable.subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                // The result is applied before the flag is cleared, so no new page request can
                // start while the list is being updated.
                dealwithResult(clientRecvObject);
                isLoadingMore = false;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // A failure shows a toast and clears the loading flag; the page numbers are left
                // as they were.
                isLoadingMore = false;
                ContextUtils.showToast(BaseMediaActiviy.this, R.string.loadfailed);
                throwable.printStackTrace();
            }
        });
    }

    // 加载打赏列表
    protected void loadRewarder() {
        // The page index is read inside map and advanced only by dealwithRewardResult, so a failed
        // request leaves it unchanged and the next scroll retries the same page.
        mIsLoadingRewardInfo = true;
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        return RewardConnector.getNoteRewarderList(BaseMediaActiviy.this,
                                forumNote.getCategoryId(),
                                forumNote.getNoteId(),
                                rewardPageIndex,
                                user);
                    }
                }).compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        dealwithRewardResult(clientRecvObject);
                        mIsLoadingRewardInfo = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mIsLoadingRewardInfo = false;
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Applies one page result. Error 120 sends the user to login and closes the screen; other
     * failures become a retry footer for later pages or go to onErrorMessage for page 1. On
     * success, for example page 3 of 3, the footer is marked as finished and the load-more
     * listener is removed.
     */
    protected void dealwithResult(ClientRecvObject clientRecvObject) {
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            if (clientRecvObject != null && clientRecvObject.getErrorCode() == 120) {
                ActivityBuilder.showLoginActivity(this, 2);
                finish();
                return;
            }
            // A failure becomes a tappable retry footer only when a page after the first is
            // being requested. While mLoadPageNo is still 1, the failure goes to onErrorMessage,
            // which can replace the whole screen with an empty view.
            if (mLoadPageNo > 1) {
                // 显示重试状态
                String message = clientRecvObject == null
                        ? null
                        : clientRecvObject.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.msg_error);
                }
                mLoadMoreWrapper.setLoadMoreTag("click");
                mLoadMoreWrapper.setLoadMoreVisible(false);
                mLoadMoreWrapper.setLoadMoreText(getString(R.string.reload_tips, message));
                mLoadMoreWrapper.setLoadMoreClick(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if ("click".equals(tag)) {
                            mLoadMoreWrapper.setLoadMoreVisible(true);
                            mLoadMoreWrapper.setLoadMoreText(getString(R.string.loading));
                            // The retry keeps mLoadPageNo unchanged, so it requests the page that
                            // failed.
                            loadNote(false);
                        }
                    }
                });
            } else {
                onErrorMessage(clientRecvObject);
            }
            return;
        }
        mNoteContentList = (NoteContentList) clientRecvObject.getClientData();
        // Only a successful result moves the current page forward to the one just requested.
        mCurPageNo = mLoadPageNo;

        if (mNoteContentList != null && (mCurPageNo >= mNoteContentList.getPageCount())) {
            mLoadMoreWrapper.setHasNomore(false);
            // Removing the listener is what stops further load-more triggers once the last page is
            // in.
            mLoadMoreWrapper.setOnLoadMoreListener(null);
        }
        if (mNoteContentList != null && mCurPageNo == 1) {
            updateView();
            // Page 1 clears the list so that a reload of the first page replaces the comments
            // instead of appending duplicates.
            mCommentList.clear();
        }
        // An empty or missing page returns before the share UI is set up and before any empty-view
        // change.
        if (mNoteContentList == null || mNoteContentList.getList() == null || mNoteContentList.getList().isEmpty()) {
            return;
        }
        initShareUI();
        mCommentList.addAll(filterNoteContent(mNoteContentList.getList()));
        // If page 1 had only the main post and paid replies, nothing is left after filtering, so
        // the empty notice replaces the count row.
        if (mCurPageNo == 1 && mCommentList.size() < 1) { // 如果是第一页并且评论列表中的内容只有被打赏的评论内容的话
            mCommentEmptyView.setVisibility(View.VISIBLE);
            mLlCommentCount.setVisibility(View.GONE);
        } else {
            mCommentEmptyView.setVisibility(View.GONE);
            mLlCommentCount.setVisibility(View.VISIBLE);
        }
        if (mLoadMoreWrapper != null) {
            mLoadMoreWrapper.notifyDataSetChanged();
        }
    }

    /**
     * The follow button is made visible only when the relation says the user does not yet follow
     * the author; a failed or null result leaves it as it is.
     */
    protected void dealwithRelationResult(ClientRecvObject clientRecvObject) {
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            return;
        }
        UserRelation userRelation = (UserRelation) clientRecvObject.getClientData();
        if (userRelation == null || userRelation.isFollow()) {
            return;
        }
        mBtnFollow.setVisibility(View.VISIBLE);
    }

    /**
     * After a successful follow the button hides and a subscribe event is posted; this activity is
     * registered too, so its own TyAccountSubscribeEvent handler receives it and hides the button
     * again.
     */
    protected void dealwithFollowResult(ClientRecvObject clientRecvObject) {
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            return;
        }
        ContextUtils.showToast(this, R.string.marksuccess);
        mBtnFollow.setVisibility(View.GONE);
        TyAccountSubscribeEvent tyAccountSubscribeEvent = new TyAccountSubscribeEvent();
        tyAccountSubscribeEvent.setAnchorId(mForumNote.getAuthorId());
        tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_SUB);
        de.greenrobot.event.EventBus.getDefault().post(tyAccountSubscribeEvent);
    }


    /**
     * 解析帖子的打赏列表结果
     *
     * @param clientRecvObject 需要解析的数据
     */
    private void dealwithRewardResult(ClientRecvObject clientRecvObject) {
        // Applies one rewarder page. Page 1 rebuilds the list: the logged-in user's entry is taken
        // out and, when the server reports an own amount above 0, put back first with count and
        // amount from the top-level fields. For example [A, me, B] with amount 5 gives [me, A, B];
        // with amount 0 it gives [A, B].
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            return;
        }
        RewarderRankList clientData = (RewarderRankList) clientRecvObject.getClientData();
        if (clientData == null || clientData.getList() == null || clientData.getList().size() <= 0) {
            // An empty page ends paging for good, since nothing in this class sets the flag back
            // to true after onCreate.
            mHasMoreRewardInfo = false;
            return;
        }
        List<Entity> list = clientData.getList();
        RewarderDetail myrd = null;
        if (rewardPageIndex == 1) {
            mRewarderList.clear();
            for (Entity e : list) {
                RewarderDetail rd = (RewarderDetail) e;
                // Only the first match is taken; the loop stops there.
                if (rd.getShangUserid() == LoginUserManager.getLoginedUserId(mConfiguration)) {
                    myrd = rd;
                    break;
                }
            }
            if (myrd != null) {
                // The list object comes from the result, so removing the entry here also keeps
                // addAll below from adding it a second time.
                list.remove(myrd);
            }
            if (clientData.getShangAmount() > 0) {
                mIvReward.setImageResource(R.drawable.present_small_click);
                if (myrd == null) {
                    // If the user has rewarded but is not on this page, an entry is made from the
                    // login id and name.
                    myrd = new RewarderDetail();
                    myrd.setShangUserid(LoginUserManager.getLoginedUserId(mConfiguration));
                    myrd.setShangUsername(LoginUserManager.getLoginUserName(mConfiguration));
                    myrd.setShangCount(clientData.getShangCount());
                    myrd.setShangAmount(clientData.getShangAmount());
                } else {
                    myrd.setShangCount(clientData.getShangCount());
                    myrd.setShangAmount(clientData.getShangAmount());
                }
                mRewarderList.add(0, myrd);
            } else {
                mIvReward.setImageResource(R.drawable.present_small);
            }
        }
        mTvRewardInfo.setText(getString(R.string.reward_count_amount, clientData.getTotal(), clientData
                .getTotalShang()));
        mTvTotalAmount.setText(getString(R.string.reward_amount, clientData.getTotalShang()));
        mTvTotalCount.setText(getString(R.string.reward_count, clientData.getTotal()));
        // The total is kept as the count view's tag as well as in its text.
        mTvTotalCount.setTag(clientData.getTotal());
        mRewarderList.addAll(list);
        // The avatar strip is rebuilt only from page 1; later pages reach the popup list but not
        // the strip.
        if ((rewardPageIndex == 1) && !mRewarderList.isEmpty()) {
            mRewardLinearLayout.removeAllViews();
            for (Entity e : mRewarderList) {
                RewarderDetail rd = (RewarderDetail) e;
                CircleImageView circleImageView = new CircleImageView(this);
                circleImageView.setImageResource(R.drawable.useravatar);
                mAvatarAdapterHelper.showAvatar(circleImageView, rd.getShangUserid());
                // Each avatar is 20 dp square with a 5 dp left margin, converted to pixels for
                // this screen.
                int avatarSize = ContextUtils.dip2px(this, 20);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                layoutParams.setMargins(ContextUtils.dip2px(this, 5), 0, 0, 0);
                mRewardLinearLayout.addView(circleImageView, layoutParams);
            }
        }
        rewardPageIndex++;
        if (mRewardDetailAdapter != null) {
            mRewardDetailAdapter.notifyDataSetChanged();
        }
        // The reward row is shown only after a non-empty successful page, so notes without
        // rewarders never show it.
        mRlReward.setVisibility(View.VISIBLE);
    }

    /**
     * 过滤掉自动分页中的回复帖子内容
     */
    @NonNull
    private List<Entity> filterNoteContent(@NonNull List<Entity> originList) {
        // Page 1's first entry is the main post, which updateView has already read; it is dropped
        // here. The list is changed in place and returned; for example page 1 [main, r1, r2 paid]
        // becomes [r1].
        if (1 == mCurPageNo && originList.size() > 0 ) {
            originList.remove(0);
        }
        List<Entity> removeList = new ArrayList<>();
        for (Entity entity : originList) {
            NoteContent noteContent = ((NoteContent) entity);
            // Replies with a positive payment value are left out of the visible comment list on
            // every page.
            if (noteContent.getReplyPayment() > 0) {
                removeList.add(entity);
            }
        }
        originList.removeAll(removeList);
        return originList;
    }

    /**
     * The helper is created by subclasses (for example in initShareUI), so while it is null the
     * button does nothing beyond the network check.
     */
    private void share() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }
        if (mShareDialogHelper != null) {
            mShareDialogHelper.showShareDialog();
        }
    }

    /**
     * Same shape as share(), using the more-menu helper that subclasses provide.
     */
    private void mainmenumore() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }
        if (mMenuMoreDialogHelper != null) {
            mMenuMoreDialogHelper.showShareDialog();
        }
    }

    /**
     * Builds the reward target from the last loaded page with the note's author as recipient. A
     * logged-out user is sent to login, which comes back as request 4104, and rewarding yourself
     * is refused by name when the page has no author id, otherwise by id.
     */
    private void reward() {
        if (mNoteContentList == null) {
            return;
        }
        ForumNotePageList forumNotePageList = ForumNotePageList.createFromNoteContentList(mNoteContentList);
        NoteContent nc = new NoteContent();
        nc.setAuthorId(forumNotePageList.getAuthorId());
        nc.setAuthor(forumNotePageList.getAuthor());
        nc.setMainCotent(true);
        forumNotePageList.setDaShangNoteContent(nc);
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null) {
            ActivityBuilder.showLoginActivityForResultOnRewardClick(this);
            return;
        }
        // 不能打赏自己的帖子
        if (forumNotePageList.getAuthorId() == 0 && user.getUserName().equals(forumNotePageList.getAuthor())) {
            ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
            return;
        }
        if (user.getLoginId() == forumNotePageList.getAuthorId()) {
            ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
        } else {
            if (ContextUtils.checkNetworkConnection(this)) {
                RewardHelper.rewardNote(this, forumNotePageList, R.string.stat_reward_entry_vision);
            } else {
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        }
    }

    private void comment() {
        // Sends a top-level comment through IssueReplyService with any attached pictures; the
        // visible list only changes later, in onEventMainThread(Bundle), when the service reports
        // this note back.
        String content = mEtComment.getText().toString();
        if(!TextUtils.isEmpty(content)) {
            if (HtmlUtils.hasTitleHtml(content)) {
                ContextUtils.showToast(this, R.string.tushuo_html_message);
                return;
            }
        }
        // Pictures alone are enough; for example text "   " with one uploaded picture passes,
        // while the same text with no pictures shows the empty-comment toast.
        if (TextUtils.isEmpty(content.trim()) && mNotePicturePreviewHelper.getPictureCount() <= 0) {
            ContextUtils.showToast(this, "评论不能为空");
            return;
        }
        // Sending waits for every picture to finish uploading, so the service only receives the
        // uploaded ones.
        if (!mNotePicturePreviewHelper.isAllImageUploaded()) {
            ContextUtils.showToast(this, "尚有图片未上传");
            return;
        }
        final IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        issueData.setEntity(mForumNote);
        issueData.setImageEntity(mNotePicturePreviewHelper.getPictureList());
        issueData.setFrom(2);
        issueData.setTuShuo(isTuShuo());
        Intent cnIntent = new Intent(this, IssueReplyService.class);
        cnIntent.putExtra("SERVICE_DATA", issueData);
        startService(cnIntent);
        popDownBottomBar();
        hideKeyboard();
        mEtComment.setText("");
    }

	/**
	 * Sends a reply to one floor: the entity is the page list rather than the note, which is what
	 * routes the service's event to the sub-comment branch of onEventMainThread(Bundle); no
	 * pictures are attached.
	 */
	private void sendSubComment(@NonNull NoteContent mCurCommentNC) {
        String content = mEtComment.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            ContextUtils.showToast(this, "评论不能为空");
            return;
        }
        final IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        issueData.setEntity(mForumNotePageList);
        issueData.setFrom(4);
        issueData.setReplyId(mCurCommentNC.getReplyId());
        issueData.setContent(content);
        issueData.setFloor(mCurCommentNC.getFloorNum());
        Intent cnIntent = new Intent(this, IssueReplyService.class);
        cnIntent.putExtra("SERVICE_DATA", issueData);
        startService(cnIntent);
        popDownBottomBar();
        hideKeyboard();
        mEtComment.clearFocus();
        this.mCurCommentNC = null;
        mEtComment.setText("");
    }

    /**
     * Leaves compose mode and drops any floor target; because of the order, popDownBottomBar has
     * already cleared the text before hideKeyboard runs.
     */
    private void cancelReply() {
        popDownBottomBar();
        hideKeyboard();
        mEtComment.clearFocus();
        mCurCommentNC = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // 创建ForumPageList
    private ForumNotePageList createForumPageList(ForumNote note) {
        String catid = note.getCategoryId();
        int noteId = note.getNoteId();
        ForumNotePageList result = new ForumNotePageList();
        result.setAuthor(note.getAuthor());
        result.setAuthorId(note.getAuthorId());
        result.setCategoryId(catid);
        result.setTitle(note.getTitle());
        result.setNoteId(noteId);
        return result;
    }

    /**
     * Compares the logged-in user's name with the note's author name; when logged out it returns
     * the field's current value, false on first use.
     */
    private boolean isAuthor() {
        if (LoginUserManager.isLogined(mConfiguration)) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            String uname = user.getUserName();
            if (uname.equals(mForumNote.getAuthor())) {
                mIsAuthor = true;
            } else {
                mIsAuthor = false;
            }
        }
        return mIsAuthor;
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.btnfollow)
                || (v.getId() == R.id.btnsend)
                || (v.getId() == R.id.btnimg)
                || (v.getId() == R.id.btn_head_follow)) {
            if (!LoginUserManager.isLogined(mConfiguration)) {
                ActivityBuilder.showLoginActivity(this, 2);
                return;
            }
            if (!ContextUtils.checkNetworkConnection(this)) {
                ContextUtils.showToast(this, R.string.noconnectionremind);
                return;
            }
        }
        User user;
        switch (v.getId()) {
            case R.id.id_video_btn_shang:
                baiduTongji(this, R.string.stat_vision_finish_dashang);
                this.reward();
                break;
            case R.id.rlreward:
                baiduTongji(this, R.string.stat_vision_dashang_detail);
                // Shows the full-screen rewarder popup anchored to the bottom of the window.
                mPopupWindow.showAtLocation(mRlReward, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.id_reward_detail_close:
                mPopupWindow.dismiss();
                break;
            case R.id.close:
                this.onBackPressed();
                break;
            case R.id.tv_head_writer:
            case R.id.tvname:
            case R.id.ivavatar:
            case R.id.iv_head_avatar:
                User user1 = new User();
                user1.setLoginId(mForumNote.getAuthorId());
                user1.setUserName(mForumNote.getAuthor());
                // Article screens open a different profile activity for the author than other
                // media screens do.
                if (this instanceof ArticleActivity) {
                    ActivityBuilder.showMyProfileActivity(this, user1);
                } else {
                    ActivityBuilder.showProfileActivity(this, user1);
                }
                break;
            case R.id.image:
                // The reload image in both empty views carries this id, so tapping it repeats the
                // page request with the loading dialog.
                loadNote(true);
                break;
            case R.id.btnfollow:
                this.baiduTongji(this,R.string.stat_vision_follow);
                this.follow();
                break;
            case R.id.ibshare:
                this.baiduTongji(this,R.string.stat_vision_share);
                this.share();
                break;
            case R.id.main_menu_more:
                this.baiduTongji(this,R.string.stat_share_more);
                this.mainmenumore();
                break;
            case R.id.ibreward:{
                this.baiduTongji(this,R.string.stat_vision_dashang);
                this.reward();
            }
            break;
            case R.id.btnsend:
                this.baiduTongji(this,R.string.stat_vision_comment_send);
                // Sending waits for the account-activation check; an inactive account sends
                // nothing, and mCurCommentNC then decides between a floor reply and a top-level
                // comment.
                CheckActivedUtils.checkUserActived(BaseMediaActiviy.this, mConfiguration,
                        new CheckActivedUtils.ActiveCallback() {
                            @Override
                            public void onResult(boolean isActived) {
                                if (isActived) {
                                    if (mCurCommentNC != null) {
                                        sendSubComment(mCurCommentNC);
                                    } else {
                                        comment();
                                    }
                                }
                            }
                        });
                break;
            case R.id.btnimg:
                // If storage permission is already granted the picker path runs now; otherwise
                // onRequestPermissionsResult runs it with the same request code once the user
                // answers.
                if (PermissionUtil.checkAndRequestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        this, 1020)) {
                    onBtmBarImgBtnClicked();
                }
                break;
            case R.id.pop_comments_comment:
                if (commentsPopupWindow != null) {
                    commentsPopupWindow.dismiss();
                }
                // The popup's views carry the comment as their tag, which becomes the floor to
                // reply to.
                subComment((NoteContent) v.getTag());
                break;
            case R.id.pop_comments_copy:
                if (commentsPopupWindow != null) {
                    commentsPopupWindow.dismiss();
                }
                NoteContent noteContent = (NoteContent) v.getTag();
                if (!TextUtils.isEmpty(noteContent.getContent())) {
                    ClipboardUtils.copy(this, noteContent.getContent());
                    ContextUtils.showToast(this, R.string.copy_success);
                }
                break;
            case R.id.layout_zan:
                if (mainNoteContent == null) return;
                // The like animation plays only when the bottom bar is visible; the second
                // callback also restores the text label for counts under 1 and unchecks the
                // button.
                sbZan.setChecked(true, mBottomView.getVisibility() == View.VISIBLE);
                FenUtil.doVote(this, LoginUserManager.getLoginUser(mConfiguration), mForumNotePageList, mainNoteContent,
                        new OnNoteOptionListener.OnUpdateNum() {
                            @Override
                            public void onUpdateNum(NoteContent nc) {
                                tvZanCount.setText(FenUtil.parseToWan(nc.getUpCount()));
                            }
                        }, false, new OnNoteOptionListener.OnUpdateNum() {
                            @Override
                            public void onUpdateNum(NoteContent nc) {
                                if (nc.getUpCount() < 1) {
                                    tvZanCount.setText("赞");
                                } else {
                                    tvZanCount.setText(FenUtil.parseToWan(nc.getUpCount()));
                                }
                                sbZan.setChecked(false);
                            }
                        });
                break;
            case R.id.pop_comments_fold:
                if (commentsPopupWindow != null) {
                    commentsPopupWindow.dismiss();
                }
                NoteContent commentContent = (NoteContent) v.getTag();
                popupFoldWindow(commentContent);
                break;
            case R.id.pop_comments_report:
                if (commentsPopupWindow != null) {
                    commentsPopupWindow.dismiss();
                }
                final NoteContent noteContentReportTag = (NoteContent) v.getTag();
                user = LoginUserManager.getLoginUser(mConfiguration);
                // A logged-out reporter is sent with an empty name.
                String loginUserName = user == null ? "" : user.getUserName();
                // Converts the floor's step number into a page of 100; for example 250 gives 3,
                // and 100 gives 1, since dividing by 100.0 keeps the fraction before rounding up.
                int page = (int) Math.ceil(noteContentReportTag.getStepNumber() / 100.0);
                ReportHelper.reportNote(this, mForumNote.getNoteId(), mForumNote.getCategoryId(),
                        noteContentReportTag.getStepNumber(), page, noteContentReportTag.getAuthor(),
                        noteContentReportTag.getAuthorId(),
                        DateUtils.convertDateToFullString(noteContentReportTag.getTime()), loginUserName,
                        noteContentReportTag.getReplyId());
                break;
        }
    }

    /**
     * Follows the note's author in the background and passes the result to dealwithFollowResult on
     * the main thread; errors are only logged.
     */
    protected void follow() {
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        ClientRecvObject t = LiveConnector.followAnchor(BaseMediaActiviy.this, user, mForumNote.getAuthorId());
                        Log.v(TAG, " map clientRecvObject == " + t.getMessage());
                        return t;
                    }
                })
                .compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        Log.v(TAG, "subscribe clientRecvObject == " + clientRecvObject.getMessage());
                        dealwithFollowResult(clientRecvObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Skipped when logged out or when the author id is still 0, as with a deep link; otherwise it
     * asks for the relation and may reveal the follow button.
     */
    protected void checkFollow() {
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null || mForumNote.getAuthorId() == 0) {
            return;
        }
        Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        ClientRecvObject t = RelationConnector.getRelationWithSb(BaseMediaActiviy.this, mForumNote.getAuthorId(), user);
                        Log.v(TAG, " map clientRecvObject == " + t.getMessage());
                        return t;
                    }
                })
                .compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        Log.v(TAG, "subscribe clientRecvObject == " + clientRecvObject.getMessage());
                        dealwithRelationResult(clientRecvObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @SuppressWarnings("deprecation")
    public void onErrorMessage(ClientRecvObject cro) {
        if (cro != null && !cro.isSuccess()) {
            if ((cro.getErrorCode() == 61) || "帖子不存在".equals(cro.getMessage()) || "查询回复列表失败".equals(cro
                    .getMessage())) {
                showNoContentUI();
                return;
            }
        }
        if (cro == null || (cro.getErrorCode() == 10000) || (cro.getErrorCode() == 10001)) {
            this.showNoNetWorkUI();
        }
        ClientMessageUtils.showErrorMessage(this, cro);
    }

    /**
     * Hides the content and the bottom bar and shows the empty view; the text depends on whether a
     * connection exists now, and the reload image calls back into onClick's R.id.image case.
     */
    protected void showNoNetWorkUI() {
        if (mStickyNavLayout != null) {
            mStickyNavLayout.setVisibility(View.INVISIBLE);
        }
        mBottomView.setVisibility(View.INVISIBLE);
        mFloatVideoView.setVisibility(View.INVISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            TextView emptyText = mEmptyView.findViewById(R.id.empty_text);
            emptyText.setVisibility(View.VISIBLE);
            if (!ContextUtils.checkNetworkConnection(this)) {
                emptyText.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
                emptyText.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                emptyText.setText(R.string.note_empty_network);
            } else {
                emptyText.setText(R.string.note_empty_refresh);
                emptyText.setTextSize(RalvonexTextViewUtils.adjustFontSize(this));
                emptyText.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
            }
            ImageView upImage = mEmptyView.findViewById(R.id.upImage);
            upImage.setImageResource(R.drawable.no_network_icon);
            upImage.setVisibility(View.VISIBLE);
            ImageView reloadImage = mEmptyView.findViewById(R.id.image);
            reloadImage.setImageResource(R.drawable.forum_empty_refresh);
            reloadImage.setOnClickListener(this);
            reloadImage.setTag("refresh");
        }
    }

    /**
     * Hides the content and shows the not-found state; the reload image keeps onClick as its
     * listener, and the network icon is hidden if an earlier network error had shown it.
     */
    protected void showNoContentUI() {

        if (mStickyNavLayout != null) {
            mStickyNavLayout.setVisibility(View.INVISIBLE);
        }
        mBottomView.setVisibility(View.INVISIBLE);
        if (mFloatVideoView != null) {
            mFloatVideoView.setVisibility(View.INVISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            TextView emptyText = mEmptyView.findViewById(R.id.empty_text);
            emptyText.setText("");
            emptyText.setVisibility(View.GONE);
            ImageView backBtn = mEmptyView.findViewById(R.id.image);
            backBtn.setImageResource(R.drawable.note_no_exist);
            backBtn.setOnClickListener(this);
            backBtn.setTag("back");

            TextView textView = mEmptyView.findViewById(R.id.tip);
            textView.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
            textView.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.note_empty_noexits);
            ImageView upImage = mEmptyView.findViewById(R.id.upImage);
            if (upImage.getVisibility() == View.VISIBLE) {
                upImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        setNightUI();
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4101:
                    loadNote(false);
                    break;
                case 3026: // 选择的了图片 追加图片列表
                    mNotePicturePreviewHelper.onActivityResult(requestCode, resultCode, data);
                    showImgListView();
                    break;
                case 4104: {
                    // Local copy of the field, so the null check and the use below see the same
                    // page.
                    NoteContentList mNoteContentList = this.mNoteContentList;
                    if (mNoteContentList == null) {
                        return;
                    }
                    ForumNotePageList forumNotePageList = ForumNotePageList.createFromNoteContentList(mNoteContentList);
                    RewardHelper.rewardNote(this, forumNotePageList, R.string.stat_reward_entry_vision);
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_login);
                    break;
                }
                case 1011:
                    mAnimationUtils.prepareAnimation(data);
                    // 播放动画后重新加载文章的打赏列表 (可能有打赏行为)
                    rewardPageIndex = 1;
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRewarder();
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the picker with no pictures chosen returns to typing instead of showing
            // an empty image list.
            if (requestCode == 3026
                    && mNotePicturePreviewHelper.getPictureCount() <= 0) {
                showKeyboard();
            }
        } else if (resultCode == 3022) {
            mNotePicturePreviewHelper.onActivityResult(requestCode, resultCode, data);
            showImgListView();
        } else if (requestCode == 3026) {
            mNotePicturePreviewHelper.onActivityResult(requestCode, resultCode, data);
            showImgListView();
        }
    }

    /**
     * Receives the reply service's result. A ForumNote entity for this note adds a top-level
     * comment and a ForumNotePageList entity adds a sub-comment, each built locally from the login
     * user instead of reloading from the server.
     */
    public void onEventMainThread(Bundle bundle) {
        IssueReplyService.IssueData entity = (IssueReplyService.IssueData) bundle.getSerializable("DATA_IssueData");
        if (entity != null && entity.getEntity() != null && entity.getEntity() instanceof ForumNote
                && ((ForumNote) entity.getEntity()).getNoteId() == mForumNote.getNoteId()
                && mConfiguration != null && mCommentList != null) {
            // 发表评论

            int replyCount = mReplyCount + 1;
            // The shown count is the raw incremented total, without the fold subtraction used in
            // updateView; for example 30 becomes 31.
            mReplyCount = replyCount;
            mReplyCount = replyCount;
            mTvCommentCount.setText(getString(R.string.comment_count, Integer.toString(replyCount)));
            String content = IssueReplyService.getIssueContent(entity.getContent(), entity.getUploadPictures(), true);
            User user = LoginUserManager.getLoginUser(mConfiguration);
            NoteContent nc = new NoteContent();
            nc.setTime(new Date());
            nc.setAuthor(user.getUserName());
            nc.setAuthorId(user.getLoginId());
            nc.setContent(content);
            mCommentList.add(nc);
            if (mLoadMoreWrapper != null) {
                mLoadMoreWrapper.notifyDataSetChanged();
            }
            // 如果原内容为空 显示时隐藏空内容 和分割线
            mCommentEmptyView.setVisibility(View.GONE);
            mLlCommentCount.setVisibility(View.VISIBLE);
            // 图片请求发成功后图片预览 清空所有数据
            mNotePicturePreviewHelper.resetData();
        }
        if (entity != null && entity.getEntity() != null
                && entity.getEntity() instanceof ForumNotePageList
                && ((ForumNotePageList) entity.getEntity()).getNoteId() == mForumNotePageList.getNoteId()
                && mConfiguration != null && mCommentList != null) {
            // 发表子评论
            NoteContent nc = findNoteContentByReplyId(entity.getReplyId());
            // A floor that is not on the loaded pages cannot be updated, so the event is ignored.
            if (nc == null) {
                return;
            }
			List<Entity> list = nc.getCommentList();

            String content = IssueReplyService.getIssueContent(entity.getContent(), entity.getUploadPictures(), true);
            User user = LoginUserManager.getLoginUser(mConfiguration);
            NoteComment comment = new NoteComment();
            comment.setCommentTime(DateUtils.getNow());
            comment.setAuthorName(user.getUserName());
            comment.setAuthorId(user.getLoginId());
            comment.setContent(content);
            if (list == null) {
                list = new ArrayList<Entity>();
            }
            list.add(comment);
            nc.setCommentList(list);
            if (mLoadMoreWrapper != null) {
                mLoadMoreWrapper.notifyDataSetChanged();
            }
            // 如果原内容为空 显示时隐藏空内容 和分割线
            mCommentEmptyView.setVisibility(View.GONE);
            mLlCommentCount.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the follow button in step with subscribe changes from any screen, including this one's
     * own follow; events for other authors are ignored.
     */
    public void onEventMainThread(TyAccountSubscribeEvent event) {
        if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
            if (event.getAnchorId() == mForumNote.getAuthorId()) {
                mBtnFollow.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB
                && event.getAnchorId() == mForumNote.getAuthorId()) {
            mBtnFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan over the loaded comments; the first entry with the reply id is returned, or null
     * if none matches.
     */
    private NoteContent findNoteContentByReplyId(int replyId) {
        if (mCommentList != null) {
            for (int i = 0; i < mCommentList.size(); i++) {
                NoteContent nc1 = (NoteContent) mCommentList.get(i);
                if (nc1.getReplyId() == replyId) {
                    return nc1;
                }
            }
        }
        return null;
    }

    /**
     * The floor is set before popUpBottomBar so the image button is already hidden; the keyboard
     * is requested 200 ms later through the edit text's message queue rather than at once.
     */
    private void subComment(NoteContent nc) {
        mCurCommentNC = nc;
        mEtComment.setText("");
        popUpBottomBar();
        Runnable task = new Runnable() {
            public void run() {
                showKeyboard();
            }
        };
        mEtComment.postDelayed(task, 200);
    }

    /**
     * With no pictures yet the gallery opens at once; otherwise the button toggles between the
     * keyboard and the picture list.
     */
    private void onBtmBarImgBtnClicked() {
        if (mNotePicturePreviewHelper.getPictureCount() <= 0) {
            mNotePicturePreviewHelper.startPickGallery(0);
        } else {
            switchKeyboardAndPictures();
        }
    }

    private void switchKeyboardAndPictures() {
        // The list is shown in place of an open keyboard, and otherwise the keyboard replaces the
        // list.
        if (isKeyboardShowed) {
            showImgListView();
        } else {
            showKeyboard();
            mHlImgList.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout; nothing changes while
     * replying to a floor.
     */
    private void updateImageBtn() {
        if (mCurCommentNC != null) {
            return;
        }
        if (mNotePicturePreviewHelper.getPictureCount() > 0) {
            mBtnRedPoint.setVisibility(View.VISIBLE);
        } else {
            mBtnRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies night or day colours and, in both branches, installs the same scroll listener that
     * drives the action bar style and the bottom bar's visibility.
     */
    protected void setNightUI() {
        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        // The cast assumes the user configuration is a RalvonexUserConfiguration.
        if (config != null && ((RalvonexUserConfiguration) config).isNightMode()) {
            mStickyNavLayout.setBackgroundResource(R.color.video_night_bg);
            mTvTitle.setTextColor(getResources().getColor(R.color.color_888888));

            if (mTvContent!=null) {
                mTvContent.setTextColor(getResources().getColor(R.color.color_888888));
            }

            mHeaderView.setBackgroundColor(getResources().getColor(R.color.video_night_bg));
            mBottomView.setBackgroundColor(getResources().getColor(R.color.video_bottom_night));
            mEtComment.setBackgroundResource(R.drawable.et_send_bg_night);
            mEtComment.setTextColor(getResources().getColor(R.color.color_888888));
            mCommentEmptyView.setBackgroundColor(getResources().getColor(R.color.video_night_bg));
            mCommentEmptyView.setTextColor(getResources().getColor(R.color.color_reply_night));
            mTvCommentCount.setTextColor(getResources().getColor(R.color.color_888888));
            int dividerColor = getResources().getColor(R.color.listview_divider_night);
            mHeaderView.findViewById(R.id.divider1).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.divider2).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.divider3).setBackgroundColor(getResources().getColor(R.color.color_1f1f1f));
            mHeaderView.findViewById(R.id.divider4).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.headergap).setBackgroundColor(getResources().getColor(R.color
                    .common_light_gap_bg_night));

            mStickyNavLayout.setOnScrollListener(new BaseStickyNavLayout.OnScrollListener() {
                @Override
                public void onScroll(float changeRatio, int scrollHeight) {
                    // Maps scroll progress to 0 to 255; for example 0.1 gives 25, so the bar is
                    // white and the bottom bar hidden unless it shows by default. 0.5 gives 127,
                    // which shows the bottom bar, and 0.9 gives 229, which switches to the blue
                    // style.
                    int alpha = (int) (255 * changeRatio);
                    if (alpha < 40) {
                        showWhiteActionBarUI();
                        if (!bDefaultShowBtmBar) {
                            mBottomView.setVisibility(View.GONE);
                        }
                    } else if (alpha < 200) {
                        mBottomView.setVisibility(View.VISIBLE);
                    } else {
                        showBlueActionBarUI();
                    }
                }
            });


            mRewardDetailList.setDivider(getResources().getDrawable(R.drawable.list_divider_padding_night));
            mRewardDetailList.setDividerHeight(1);
            mRewardDetailList.setBackgroundColor(getResources().getColor(R.color.video_night_bg));
            mPopupWindowMainView.findViewById(R.id.id_bottom_info).setBackgroundColor(getResources().getColor(R.color.video_bottom_night));
            mPopupWindowMainView.findViewById(R.id.rewardwindowdivider).setBackgroundColor(dividerColor);

            tvZanCount.setTextColor(getResources().getColor(R.color.color_888888));

        } else {
            mStickyNavLayout.setBackgroundResource(R.color.application_bg);
            mTvTitle.setTextColor(getResources().getColor(R.color.font_maincolor));

            if (mTvContent!=null) {
                mTvContent.setTextColor(getResources().getColor(R.color.font_maincolor));
            }

            mHeaderView.setBackgroundColor(getResources().getColor(R.color.video_light_bg));
            mCommentEmptyView.setBackgroundColor(getResources().getColor(R.color.video_light_bg));
            mCommentEmptyView.setTextColor(getResources().getColor(R.color.font_thirdcolor));
            mBottomView.setBackgroundColor(getResources().getColor(R.color.video_bottom_light));
            mEtComment.setBackgroundResource(R.drawable.et_send_bg);
            mEtComment.setTextColor(getResources().getColor(R.color.color_444444));
            mTvCommentCount.setTextColor(getResources().getColor(R.color.font_maincolor));
            int dividerColor = getResources().getColor(R.color.listview_divider);
            mHeaderView.findViewById(R.id.divider1).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.divider2).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.divider3).setBackgroundColor(getResources().getColor(R.color
                    .common_light_gap_bg));
            mHeaderView.findViewById(R.id.divider4).setBackgroundColor(dividerColor);
            mHeaderView.findViewById(R.id.headergap).setBackgroundColor(getResources().getColor(R.color
                    .common_light_gap_bg));

            mStickyNavLayout.setOnScrollListener(new BaseStickyNavLayout.OnScrollListener() {
                @Override
                public void onScroll(float changeRatio, int scrollHeight) {
                    int alpha = (int) (255 * changeRatio);
                    if (alpha < 40) {
                        showWhiteActionBarUI();
                        if (!bDefaultShowBtmBar) {
                            mBottomView.setVisibility(View.GONE);
                        }
                    }else if (alpha < 200) {
                        mBottomView.setVisibility(View.VISIBLE);
                    } else {
                        showBlueActionBarUI();
                    }
                }
            });

            mRewardDetailList.setDivider(getResources().getDrawable(R.drawable.list_divider_padding));
            mRewardDetailList.setDividerHeight(1);
            mRewardDetailList.setBackgroundColor(getResources().getColor(R.color.video_light_bg));
            mPopupWindowMainView.findViewById(R.id.id_bottom_info).setBackgroundColor(getResources().getColor(R.color.video_bottom_light));
            mPopupWindowMainView.findViewById(R.id.rewardwindowdivider).setBackgroundColor(dividerColor);
            tvZanCount.setTextColor(getResources().getColor(R.color.color_444444));
        }
    }

    /**
     * Solid bar style used once the header has scrolled away: coloured follow button and icons,
     * with name and count colours chosen by night mode.
     */
    protected void showBlueActionBarUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(StyleUtils
                .getUpbarWhiteColorRes(this))));
        refreshCompatActionBar(actionBar);
        mBtnFollow.setBackgroundResource(R.drawable.btn_blue_corners);
        mBtnFollow.setTextColor(getResources().getColor(R.color.common_light_blue));
        mIvMore.setImageResource(R.drawable.ic_vcr_more_blue);
        mIvClose.setImageResource(R.drawable.ic_vcr_close_blue);

        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        if (config != null && ((RalvonexUserConfiguration) config).isNightMode()) {
            mTvName.setTextColor(getResources().getColor(R.color.color_888888));
            mViewCount.setTextColor(getResources().getColor(R.color.color_reply_night));
            if (tvHeadFenCount != null) {
                tvHeadFenCount.setTextColor(getResources().getColor(R.color.color_reply_night));
            }
        } else {
            mTvName.setTextColor(getResources().getColor(R.color.color_444444));
            mViewCount.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            if (tvHeadFenCount != null) {
                tvHeadFenCount.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            }
        }
    }

    /**
     * Gradient bar style used over the header; it needs the follow, close, more, name and count
     * views already found, which is why initView calls it only after their lookups.
     */
    protected void showWhiteActionBarUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_play_upbar_gradient));
        refreshCompatActionBar(actionBar);
        mBtnFollow.setBackgroundResource(R.drawable.btn_white_corners);
        mBtnFollow.setTextColor(getResources().getColor(R.color.white));
        mIvMore.setImageResource(R.drawable.ic_vcr_more_white);
        mIvClose.setImageResource(R.drawable.ic_vcr_close_white);
        mTvName.setTextColor(getResources().getColor(R.color.white));
        mViewCount.setTextColor(getResources().getColor(R.color.white));
        if (tvHeadFenCount != null) {
            tvHeadFenCount.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the screen after it is
        // destroyed.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            hideKeyboard();
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation before folding a comment; only when the handler receives which equal
     * to 1 is the fold request sent.
     */
    private void popupFoldWindow(@NonNull final NoteContent noteContent) {
        MessageDialog messageDialog = new MessageDialog(BaseMediaActiviy.this);
        messageDialog.setTitle(R.string.alert_hide_content_tips);
        messageDialog.setSubTitle(R.string.alert_hide_content_desc_tips);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    foldComment(noteContent);
                }
            }
        });
        messageDialog.setEditable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    /**
     * Folds one reply on the server by its reply id and step number; success removes it from the
     * visible list, and a server refusal shows the server's own message.
     */
    private void foldComment(final NoteContent noteContent) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
            return;
        }

        Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        User user = LoginUserManager.getLoginUser(mConfiguration);
                        return ForumConnector.collapseNoteContent(BaseMediaActiviy.this, user, mForumNotePageList.getCategoryId(),
                                mForumNotePageList.getNoteId(), noteContent.getReplyId(), noteContent.getStepNumber(),
                                true);
                    }
                })
                .compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if (clientRecvObject.isSuccess()) {
                            Toast.makeText(getBaseContext(), R.string.alert_hide_post_success,
                                    Toast.LENGTH_SHORT).show();
                            refreshUIAfterFoldComment(noteContent);
                        } else {
                            Toast.makeText(getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ContextUtils.showToast(BaseMediaActiviy.this, R.string.loadfailed);
                        throwable.printStackTrace();

                    }
                });

    }

    private void refreshUIAfterFoldComment(NoteContent noteContent) {
        if (mCommentList != null) {
            // Removal uses the list's equality check on the same object taken from the popup tag;
            // the empty notice comes back if this was the last comment.
            mCommentList.remove(noteContent);
            if (mLoadMoreWrapper != null) {
                mLoadMoreWrapper.notifyDataSetChanged();
            }
            if (mCommentList.isEmpty()) {
                mCommentEmptyView.setVisibility(View.VISIBLE);
                mLlCommentCount.setVisibility(View.GONE);
            } else {
                mCommentEmptyView.setVisibility(View.GONE);
                mLlCommentCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirmation dialog for hiding the whole note; only when the handler receives which equal to
     * 1 is hideNote called.
     */
    protected void popupHideNoteWindow() {
        MessageDialog messageWindow = new MessageDialog(this);
        messageWindow.setTitle(R.string.alert_hide_post);
        messageWindow.setEditable(false);
        messageWindow.setCanceledOnTouchOutside(false);

        messageWindow.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    hideNote();
                }
            }
        });

        messageWindow.show();
    }

    /**
     * Hides the note on the server and, on success, reloads the page numbered by mLoadPageNo
     * without the loading dialog.
     */
    protected void hideNote() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
            return;
        }

        Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {

                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        User user = LoginUserManager.getLoginUser(mConfiguration);
                        return ForumConnector.hideNote(getBaseContext(), user, mForumNote.getCategoryId(),
                                mForumNote.getNoteId());
                    }
                })
                .compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if (clientRecvObject.isSuccess()) {
                            Toast.makeText(getBaseContext(), R.string.alert_hide_post_success,
                                    Toast.LENGTH_SHORT).show();
                            loadNote(false);
                        } else {
                            Toast.makeText(getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ContextUtils.showToast(BaseMediaActiviy.this, R.string.loadfailed);
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Stops when PermissionUtil reports the request was not granted; otherwise request code
        // 1020 resumes the image button action.
        if (!PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            return;
        }

        switch (requestCode) {
            case 1020:
                onBtmBarImgBtnClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    // ============================工具区=============================================

    /**
     * 解析出图片ID
     */
    private String parsePicId(String url) {
        if (!TextUtils.isEmpty(url)) {
            String imageId = url.substring(url.lastIndexOf("/") + 1);
            return imageId.substring(0, imageId.indexOf("."));
        }
        return null;
    }

}
