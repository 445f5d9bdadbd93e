/*
 * Shows the most-liked replies of a forum note in a list and handles the actions the list reports
 * back through OnNoteOptionListener. onCreate reads the note page and the forum from intent extras
 * before building views, because initView and initData hand that page to the list adapter and the
 * reply helper. A reply click either opens the comment screen, when the isToSeeComments flag was
 * set beforehand, or goes through a login check and an account activation check before the bottom
 * input bar opens. Likes, rewards and reports are passed to shared helpers, and many of the other
 * callbacks do nothing on this screen.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivityHelper;
import cn.ralvonex.light.forum.detail.ArticleReplyHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子热评Activity
 *
 */
public class NoteHotReplyActivity extends ActionBarActivityBase
        implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, OnNoteOptionListener {
    /**
     * Filled by initView from the layout; initData attaches the hot-reply adapter to it.
     */
    private NoteListView listView;
    private ConfigurationEx configuration;
    private View mEmptyView;
    /**
     * Note page taken from the "constant_note_hot" extra; it stays null when the extra is missing
     * or has another type.
     */
    private ForumNotePageList forumNotePageList;
    private ForumNote forumNote;
    /**
     * Bottom reply bar; its tool bar is hidden here, and onReplyClicked opens its input method.
     */
    private NoteReplyInputBar mNoteReplyInputBar;
    private ArticleDetailActivityHelper mNoteContentActivityHelper;
    /**
     * Built in initView with the input bar; it holds the content being replied to.
     */
    private ArticleReplyHelper mNoteReplyHelper;
    private boolean mIsShowKeyBoard = false;
    /**
     * One-shot switch, false until setToSeeComments sets it: the next reply click opens
     * NoteCommentActivity and clears it again.
     */
    private boolean isToSeeComments;
    /**
     * Raw forum extra, kept apart from the typed forumNote, which is set only when this extra is a
     * ForumNote.
     */
    private Serializable forumSer;

    @Override
    public void onClick(View v) {

    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onNightModeChanged() {
        // Applies the theme first and then refreshes the cover view, so the cover view picks up
        // the new day or night theme.
        applyThemeWithConfigArg();
        onNightModeChangedCoverView();
    }

    /**
     * Builds the list from the page's liked-reply list; with no page the adapter gets null for
     * both the page and its entries.
     */
    private void initData() {
        List<Entity> hotNoteComment = null;
        if (forumNotePageList != null) {
            hotNoteComment = forumNotePageList.getLikeReplyList();
        }
        NoteContentListAdapter adapter = new NoteContentListAdapter(this, configuration, forumNotePageList, listView, hotNoteComment, null, this,
                false, false, null, false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView, because initData passes forumNotePageList straight into
        // the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_hot_reply);
        this.configuration = ApplicationController.getConfiguration(this);
        Serializable ser = getIntent().getSerializableExtra("constant_note_hot");
        if (ser instanceof ForumNotePageList) {
            this.forumNotePageList = (ForumNotePageList) ser;
        }
        this.forumSer = getIntent().getSerializableExtra("constant_note_forum");
        if (forumSer instanceof ForumNote) {
            this.forumNote = (ForumNote) forumSer;
        }
        initView();
        // Runs once after the views exist so the first screen already uses the saved night-mode
        // setting.
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 初始化view
     */
    private void initView() {
        listView = (NoteListView) findViewById(R.id.list);
        mEmptyView = findViewById(android.R.id.empty);
        mNoteReplyInputBar = (NoteReplyInputBar) findViewById(R.id.note_bottom);
        // Only plain text replies are offered here, so the bar's tool bar is hidden.
        mNoteReplyInputBar.hideToolBar();
        setTitle(getResources().getString(R.string.hot_note_reply));
        // Most optional arguments are null or false; only the configuration and the input bar are
        // given.
        mNoteReplyHelper = new ArticleReplyHelper(this, null, null, null, configuration, null,
                false, false, null, mNoteReplyInputBar);
        initData();
    }

    /**
     * 主题设置
     */
    @Override
    public void applyThemeWithConfigArg() {
        // Night mode is read from the stored user configuration each time this runs, not from a
        // cached field.
        boolean isNight = ((RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(this,
                RalvonexUserConfigurationImpl.class)).isNightMode();
        applyTheme(isNight);
    }

    /**
     * 点赞
     *
     * @param noteListItem
     * @param content
     * @param dz
     */
    @Override
    public void doDianZan(ForumNotePageList noteListItem, NoteContent content, OnNoteOptionListener.OnUpdateNum dz) {
        // The helper gets this screen's configuration and the dz callback, which updates the shown
        // count.
        RewardHelper.doDianZan(this, configuration, noteListItem, content, dz);
    }

    /**
     * 删除回帖 当前界面不处理删除回复
     *
     * @param noteListItem
     * @param content
     * @param position
     */
    @Override
    public void deleteReply(ForumNotePageList noteListItem, NoteContent content, final int position) {

    }

    @Override
    public void onComentReportClicked(ForumNotePageList noteListItem, NoteContent longItem, NoteComment comment) {

    }

    /**
     * e卯平台点击接口
     *
     * @param noteListItem
     * @param note
     * @param num
     */
    @Override
    public void onEMaoClicked(ForumNotePageList noteListItem, NoteContent note, OnUpdateNum num) {

    }

    @Override
    public void onNoteImageClicked(ForumNotePageList noteListItem, String imgUrl, String imgShowUrl,
                                   boolean isTwoEmoji) {

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Turns on the home button in the action bar and shows it as an up arrow.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(getSupportActionBar(), true);
    }

    @Override
    public void onReplyClicked(boolean isReplyQuote, final ForumNotePageList noteListItem, final NoteContent noteContent) {
        // Comment mode takes priority over the login check: it opens the comment screen with this
        // note, its sub item and the forum, then clears the flag so later clicks start a normal
        // reply.
        if (isToSeeComments) {
            final Intent intent = new Intent(this, NoteCommentActivity.class);
            intent.putExtra("constant_data", noteContent);
            intent.putExtra("constant_note", forumNotePageList);
            intent.putExtra("boolean_value", isToSeeComments);
            intent.putExtra("constant_qa_sign", forumNotePageList.getSubItem());
            intent.putExtra("constant_forumid", forumNote);
            startActivityForResult(intent, ActivityBuilder.REQ_CODE_REFRESH_COMMENT);
            setToSeeComments(false);
            return;
        }
        // Users who are not logged in are sent to the login screen and the reply stops there.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        // The reply starts only from the callback, and only when the account is active.
        CheckActivedUtils.checkUserActived(this, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean isActive) {
                if (isActive) {
                    if (mNoteReplyHelper != null) {
                        // The picture button is shown for a plain reply and hidden for a quoted
                        // reply.
                        mNoteReplyHelper.hideOrShowPicBtn(!isReplyQuote);
                        boolean isFullScreenInput = UserConfigurationUtils.getConfig(NoteHotReplyActivity.this).isNoteFullScreen();
                        //回复贴子内容
                        mNoteReplyHelper.setReplyNoteContent(false, null, noteContent);
                        // Opens the keyboard after the reply target is set, so the bar already
                        // points at this noteContent.
                        mNoteReplyInputBar.onInputMethodShow();
                    }
                }
            }
        });
    }

    /**
     * A null content means the main post is being rewarded; otherwise it is a reply. Self-rewards
     * are blocked with a toast before any network work starts.
     */
    public void onClickReward(NoteContent content, final int scoreReward) {
        if (LoginUserManager.getLoginUser(configuration) == null) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        User loginUser = LoginUserManager.getLoginUser(configuration);
        int loginId = loginUser.getLoginId();


        if (null != content) {
            //点赞评论
            if (content.getAuthorId() == 0) {
                if (loginUser.getUserName().equals(content.getAuthor())) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;

                }
            } else {
                if (loginId == content.getAuthorId()) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            }


        } else {
            //点赞主帖
            if (forumNotePageList.getAuthorId() == 0) {
                if (loginUser.getUserName().equals(forumNotePageList.getAuthor())) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;

                }
            }
            if (loginId == forumNotePageList.getAuthorId()) {
                ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                return;
            }
        }

        // The reply being rewarded, or null for the main post, is stored on the page before
        // RewardHelper.rewardNote reads it. With no network only a toast is shown.
        if (ContextUtils.checkNetworkConnection(this)) {
            if (forumNotePageList != null) {
                forumNotePageList.setDaShangNoteContent(content);
            }
            RewardHelper.rewardNote(this, forumNotePageList, scoreReward);
        } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
    }

    @Override
    public void onReportClicked(ForumNotePageList noteListItem, NoteContent longItem) {
        // A visitor who is not logged in reports under an empty name.
        User user = LoginUserManager.getLoginUser(configuration);
        String name = "";
        if (user != null) name = user.getUserName();
        // The note id and category come from this screen's page, while the page index comes from
        // the item passed in.
        ReportHelper.reportNote(this,
                forumNotePageList.getNoteId(), forumNotePageList.getCategoryId(), longItem.getStepNumber(), noteListItem.getPageIndex(),
                longItem.getAuthor(), longItem.getAuthorId(), DateUtils.convertDateToFullString(longItem.getTime()),
                name, longItem.getReplyId());
    }

    @Override
    public void onUpbarButtonClick(View v, int direct, String view) {
        // Direction 0 is the back button and closes the screen; other directions are ignored.
        if (direct == 0) {
            finish();
        }
    }

    @Override
    public void onReLoadPaidContent(ForumNotePageList noteListItem, NoteContent longItem) {

    }

    public boolean isToSeeComments() {
        return isToSeeComments;
    }

    public void setToSeeComments(boolean toSeeComments) {
        isToSeeComments = toSeeComments;
    }

    @Override
    public void onNameClicked(int authorId, String authorName, boolean canModify) {

    }

    @Override
    public void onVideoClicked(String videoUrl) {

    }

    @Override
    public void onRewardNoteReply(ForumNotePageList noteListItem,
                                  NoteContent longItem, double payNum) {

    }
}
