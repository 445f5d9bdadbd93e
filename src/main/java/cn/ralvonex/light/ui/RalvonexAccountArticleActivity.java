/*
 * Shows a Tianya account's article: header, title, author, body text and rewards, with a comment
 * box below. onCreate reads the ids and optional header values from the intent and builds the
 * views. It then starts the article load, and also an account-info load when the header values are
 * missing. Each load is a LoadDataAsyncTaskEx that uses this class as its listener.
 * onGetAsyncLoadData does the network work in the background, keyed by the TaskData type. It
 * publishes results one at a time, and onAsyncLoadUpdateDataProcess binds them.
 * onGetAsyncLoadDataCompleted only handles an article failure. mRalvonexAccountArticleBo, set by
 * the first publish, gates comments, rewards and the author's profile.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountArticleBo;
import cn.ralvonex.light.bo.RalvonexAccountInfoBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.detail.ArticleDetailActivityHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.UserEventStatistics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 功能说明 天涯号文章页面：显示账号的一篇文章（标题、作者、正文、打赏），底部评论与打赏
 */
public class RalvonexAccountArticleActivity extends RalvonexAccountInputActivityBase implements AsyncLoadDataListenerEx,
        View.OnClickListener {

    /**
     * Log tag used when the article's note content fails to load.
     */
    private static final String TAG = RalvonexAccountArticleActivity.class.getSimpleName();

    /**
     * Task-type tags carried in TaskData, as in RalvonexAccountColumnActivity.
     */
    private static final int TYPE_LOAD_ARTICLE_DATA = 1;
    /**
     * Tag for the account-info task, whose result only fills the header.
     */
    private static final int TYPE_LOAD_RALVONEX_ACCOUNT_INFO = 2;

    // 需要传入账号的ID和文章ID
    private String accountId;
    /**
     * Both ids come from the intent, stay null when absent and go straight to
     * RalvonexAccountConnector.
     */
    private String articleId;

    // =========绑定数据==========
    private String imgUrl;
    /**
     * Header values from the intent; if either is empty, the account info is fetched instead.
     */
    private String title;

    /**
     * The article as the server gave it: its board and note, title, author and rewarders. Null
     * until the first load succeeds; comments and rewards need it.
     */
    private RalvonexAccountArticleBo mRalvonexAccountArticleBo;

    private View mContentView;
    private CircleImageView avater;
    private TextView titleTv;
    private TextView articleTitleTv;
    private TextView authorTv;
    private TextView contentTv;
    private Button mRefreshButton;
    private EditText mEditContent;
    private Button mSendButton;

    /**
     * One loader and one option set are built in onCreate and shared by every avatar display.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageLoaderOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ralvonex_account_article);

        Intent intent = getIntent();
        if (intent != null) {
            accountId = intent.getStringExtra("ralvonex_account_id");
            articleId = intent.getStringExtra("ralvonex_account_article_id");
            imgUrl = intent.getStringExtra("ralvonex_account_imgurl");
            title = intent.getStringExtra("ralvonex_account_title");
        }

        mImageLoader = ImageLoaderUtils.createImageLoader(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which an avatar image
        // does not need.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mImageLoaderOptions = builder.build();

        // 底部输入框与打赏布局
        onInitViews(savedInstanceState);
        initView();
        // Runs after initView, because it only recolours the article views once mContentView is
        // set.
        onNightModeChanged();// 夜间模式

        //获取文章
        loadArticleData(true);
    }

    private void initView() {
        mContentView = findViewById(R.id.scrollview);
        avater = (CircleImageView) findViewById(R.id.avatar);
        avater.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setOnClickListener(this);
        articleTitleTv = (TextView) findViewById(R.id.title);
        authorTv = (TextView) findViewById(R.id.tv_author);
        authorTv.setOnClickListener(this);
        contentTv = (TextView) findViewById(R.id.tv_content);
        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(this);
        mEditContent = (EditText) findViewById(R.id.et_content);
        mSendButton = (Button) findViewById(R.id.btnsend);
        mSendButton.setOnClickListener(this);

        // Account info is fetched only when the intent lacked the avatar URL or the title.
        // Otherwise the header is filled straight from the extras.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(title)) {
            loadRalvonexAccountInfo();
        } else {
            mImageLoader.displayImage(imgUrl, avater, mImageLoaderOptions);
            titleTv.setText(title);
        }
    }

    /**
     * 加载文章
     */
    private void loadArticleData(boolean isAsyncTask) {
        // Hidden at the start of every attempt; onGetAsyncLoadDataCompleted shows it again if the
        // article request fails.
        mRefreshButton.setVisibility(View.GONE);
        TaskData taskData = new TaskData(TYPE_LOAD_ARTICLE_DATA);
        if (isAsyncTask) {
            // The true branch also passes the loading text to the task; both onCreate and the
            // refresh button use this branch.
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.loading));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
            task.execute();
        }
    }

    /**
     * 加载账号信息
     */
    private void loadRalvonexAccountInfo() {
        TaskData taskData = new TaskData(TYPE_LOAD_RALVONEX_ACCOUNT_INFO);
        // The result comes back through the same listener callbacks, told apart by
        // TYPE_LOAD_RALVONEX_ACCOUNT_INFO.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
        task.execute();
    }

    /**
     * Only the avatar and the name come from the account info.
     */
    private void bindDataToHeaderView(RalvonexAccountInfoBo ralvonexAccountInfoBo) {
        if (ralvonexAccountInfoBo != null) {
            // 设置头像
            if (!TextUtils.isEmpty(ralvonexAccountInfoBo.getCompanyLogo())) {
                mImageLoader.displayImage(ralvonexAccountInfoBo.getCompanyLogo(), avater, mImageLoaderOptions);
            } else {
                // With no logo URL, the default avatar replaces any image from the intent.
                avater.setImageResource(R.drawable.useravatar);
            }
            titleTv.setText(ralvonexAccountInfoBo.getCompanyName());
        }
    }

    /**
     * Fills the page data of the base (note, author, rewarders) and shows title, author and the
     * reward area.
     */
    private void bindView(RalvonexAccountArticleBo ralvonexAccountArticleBo) {
        // Stored before setPageData. From this point comments, profile taps and the refer entity
        // stop being no-ops.
        mRalvonexAccountArticleBo = ralvonexAccountArticleBo;
        setPageData(ralvonexAccountArticleBo);

        articleTitleTv.setText(ralvonexAccountArticleBo.getTitle());
        authorTv.setText(getString(R.string.ralvonex_account_article_author, ralvonexAccountArticleBo.getCreateUser()));

        // showRewardView is inherited; it runs after setPageData has given the base its rewarders.
        showRewardView();
    }

    /**
     * 显示正文：文章所在帖子的主帖内容，图片以“[图片]”代替
     */
    private void bindContent(NoteContentList noteContentList) {
        List<Entity> list = noteContentList.getList();
        // With no list, the body text stays empty.
        if (list == null) {
            return;
        }
        for (Entity entity : list) {
            if (entity instanceof NoteContent) {
                NoteContent mainContent = (NoteContent) entity;
                // noteContent is the base's field. When it is set, it takes the body and time of
                // the first NoteContent, and the loop stops at that entity.
                if (noteContent != null) {
                    noteContent.setContent(mainContent.getContent());
                    noteContent.setTime(mainContent.getTime());
                }
                // Images in the body appear as text placeholders rather than being loaded.
                contentTv.setText(NoteContentUtils.replaceNoteContentImageAsText(mainContent.getContent()));
                break;
            }
        }
    }

    /**
     * 发表评论：评论即对文章所在帖子的回复，由 IssueReplyService 发出
     */
    private void onClickSend() {
        if (mRalvonexAccountArticleBo == null) {
            return;
        }
        String content = mEditContent.getText().toString();
        // Blank content, whitespace included, is refused with a toast and nothing is sent.
        if (StringUtils.isBlank(content)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        if (!LoginUserManager.isLogined(mConfiguration)) {
            // The comment is not sent and the typed text stays in the box while the user logs in.
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }
        UserEventStatistics.stateRalvonexAccountEvent(this, R.string.stat_ralvonex_account_reply);

        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        // The reply goes to the article entity, marked FROM_REPLY_NOTE, and is sent by the service
        // outside this activity.
        issueData.setEntity(mRalvonexAccountArticleBo);
        issueData.setFrom(IssueReplyService.FROM_REPLY_NOTE);
        Intent intent = new Intent(this, IssueReplyService.class);
        intent.putExtra(IssueReplyService.SERVICE_DATA, issueData);
        startService(intent);

        // The box is cleared as soon as the service is started, without waiting for the reply's
        // outcome.
        ContextUtils.hideSoftInput(this, mEditContent);
        mEditContent.setText("");
        mEditContent.clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011 is the request code of RewardHelper's reward screen: a reward that went through
        // adds the login user to the rewarders shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            insertRewardData();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object inPut) {
        // A missing TaskData makes the task return null, so completion sees it as a failure.
        if (inPut == null) {
            return null;
        }

        ClientRecvObject mRecvObject = null;
        TaskData taskData = (TaskData) inPut;
        // Null when nobody is logged in; it is passed to the connectors anyway.
        User user = LoginUserManager.getLoginUser(mConfiguration);

        switch (taskData.getType()) {
            case TYPE_LOAD_ARTICLE_DATA:
                mRecvObject = RalvonexAccountConnector.getRalvonexAccountArticle(this, accountId, articleId, user);
                // The creator gets null when "data" is not an object, so the type is checked too.
                if (mRecvObject != null && mRecvObject.isSuccess()
                        && mRecvObject.getClientData() instanceof RalvonexAccountArticleBo) {
                    RalvonexAccountArticleBo result = (RalvonexAccountArticleBo) mRecvObject.getClientData();
                    // The article is published before the note request, so the title and author
                    // appear while the body is still loading.
                    loadDataAsyncTask.publishProcessData(result);

                    // 正文：文章所在帖子的第一页
                    ClientRecvObject noteRecvObject = ForumConnector.getNoteContent(this, result.getCategoryId(),
                            result.getNoteId(), 1, null, false, user);
                    if (noteRecvObject != null && noteRecvObject.isSuccess()) {
                        loadDataAsyncTask.publishProcessData((NoteContentList) noteRecvObject.getClientData());
                    } else {
                        Log.d(TAG, "note content of article " + articleId + " not loaded");
                    }
                }
                break;
            case TYPE_LOAD_RALVONEX_ACCOUNT_INFO:
                mRecvObject = RalvonexAccountConnector.getRalvonexAccountDetailInfo(this, accountId, user);
                if (mRecvObject != null && mRecvObject.isSuccess()) {
                    loadDataAsyncTask.publishProcessData((List<RalvonexAccountInfoBo>) mRecvObject.getClientData());
                }
                break;
            default:
                break;
        }
        // The article task returns the article response, so a failed note request alone never
        // shows the refresh button.
        return mRecvObject;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object inPut, Object... process) {
        TaskData taskData = (TaskData) inPut;

        switch (taskData.getType()) {
            case TYPE_LOAD_ARTICLE_DATA:
                // The article task publishes twice, and the two calls are told apart by the
                // runtime type of the value.
                if (process[0] instanceof RalvonexAccountArticleBo) {
                    bindView((RalvonexAccountArticleBo) process[0]);
                } else if (process[0] instanceof NoteContentList) {
                    bindContent((NoteContentList) process[0]);
                }
                break;
            case TYPE_LOAD_RALVONEX_ACCOUNT_INFO:
                List<RalvonexAccountInfoBo> result = (List<RalvonexAccountInfoBo>) process[0];
                // Only the first account in the list fills the header; an empty list changes
                // nothing.
                if (result != null && result.size() > 0) {
                    bindDataToHeaderView(result.get(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object inPut, Object outPut) {
        TaskData taskData = (TaskData) inPut;
        if (taskData.getType() == TYPE_LOAD_ARTICLE_DATA) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) outPut;
            // A failure leaves the refresh button to try again.
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                mRefreshButton.setVisibility(View.VISIBLE);
                // The toast depends on connectivity: no network shows one message, and a failure
                // despite a connection shows the other.
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                } else {
                    ContextUtils.showToast(this, R.string.networkconnecterror);
                }
            }
        }
    }

    /**
     * Cancelling a load leaves the screen as it is.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object inPut) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.tv_title:
            case R.id.tv_author:
                // Without a known author id there is no profile to open.
                if (mRalvonexAccountArticleBo != null && mRalvonexAccountArticleBo.getCreateUserId() != 0) {
                    // The profile is opened with a User that only holds the creator's id and name.
                    User user = new User();
                    user.setLoginId(mRalvonexAccountArticleBo.getCreateUserId());
                    user.setUserName(mRalvonexAccountArticleBo.getCreateUser());
                    ActivityBuilder.showMyProfileActivity(this, user);
                }
                break;
            case R.id.refresh_btn:
                // Retries with the loading text, as onCreate does.
                loadArticleData(true);
                break;
            case R.id.btnsend:
                onClickSend();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        if (mContentView != null) {
            mContentView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
            // Title and body take the theme's main text colour; the author line is not recoloured
            // here.
            articleTitleTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
            contentTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        }
        onNightModeChangedCoverView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes, then still passes the item to super, whose result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 天涯号文章页没有帖子列表，不使用帖子内容控制类
     */
    @Override
    protected INoteController getNoteController() {
        return null;
    }

    /**
     * ArticleDetailActivityHelper needs an ArticleDetailActivityBase, which this screen is not.
     */
    @Override
    protected ArticleDetailActivityHelper getNoteContentActivityHelper() {
        return null;
    }

    @Override
    protected Entity getReferEntity() {
        // Null until the article has loaded.
        return mRalvonexAccountArticleBo;
    }
}
