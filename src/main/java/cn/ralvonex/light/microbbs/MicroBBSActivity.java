/*
 * Shows the home page of one micro-bbs: a header card with icon, counts and moderators, a pager of
 * post lists per channel, and join, quit and post actions, with a separate non-member layout for
 * secret boards (permission 3). onCreate takes the MicrobbsBo from the intent, settles membership
 * from an extra or the chief name, restores saved state, builds the views and the
 * ArticleListActivityHelper, then loadData starts a LoadDataAsyncTaskEx. That task calls
 * onGetAsyncLoadData, which loads card, membership, channel data and nicknames and publishes
 * marker strings or objects to onAsyncLoadUpdateDataProcess, and it ends in
 * onGetAsyncLoadDataCompleted. mIsMember (null while unknown), mMicrobbsBo, mOwnerNameList and
 * userTrueNameArray are shared by these steps and by the adapters.
 */
package cn.ralvonex.light.microbbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.adapter.HorizontalListViewAdapter;
import cn.ralvonex.light.bo.GroupItemPay;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.SecretMicrobbsUserCard;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.list.ArticleListActivityHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableHelper;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;
import cn.ralvonex.light.ui.ActionBarCenterToastActivityBase;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.HorizontalListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 微吧首页
 */
public class MicroBBSActivity extends ActionBarCenterToastActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, 
    AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, View.OnClickListener, ForumTabGroupView.IForumButtonSelectedListener,
    AdapterView.OnItemSelectedListener, ScrollableHelper.ScrollableContainer {

    /**
     * Bundle key for the visible moderator list, written by onSaveInstanceState and read back by
     * restoreTextstanceState.
     */
    private static final String INSTATE_STATE_OWNER = "microbbs_instate_state_owner";

    /**
     * The MICROBBS_ marker strings are published by onGetAsyncLoadData as progress objects and
     * matched in onAsyncLoadUpdateDataProcess with ==, which works because the same constant
     * reference is passed through; MICROBBS_JOIN_BBS and MICROBBS_EXIT_BBS instead travel as
     * TaskData object data and are matched with equals.
     */
    private static final String MICROBBS_SECRET_NOLIST = "microbbs_scerect_nolist";

    private static final String MICROBBS_CHANGE_ADAPTER = "microbbs_change_adapter";

    private static final String MICROBBS_NOTIFY_DATACHANGED = "microbbs_notify_datachanged";

    private static final String MICROBBS_CHECKMEMBER_FAILED = "microbbs_checkmember_failed";

    private static final String MICROBBS_CHECKMEMBER_SUCCESSED = "microbbs_checkmember_successed";

    private static final String MICROBBS_REFRESH_CACHE = "microbbs_refresh_cache";

    private static final String MICROBBS_JOIN_BBS = "microbbs_join_bbs";

    private static final String MICROBBS_EXIT_BBS = "microbbs_exit_bbs";

    private static final String TAG = "MicroBBSActivity";

    /**
     * SharedPreferences file that records, per login id and bbs id, whether the remark (true-name)
     * check has already run.
     */
    private static final String REMARKS_PREFERENCES_FILE_NAME = "remarks";

    /**
     * Request codes for startActivityForResult: the info page can send back changed membership and
     * card, and a successful join apply page closes this screen.
     */
    private static final int REQ_CODE_DETAIL = 103;

    private static final int REQ_CODE_JOIN = 104;

    /**
     * TaskData type ids; the list helper callback checks TASK_TYPE_LOAD in onAfterLoadData, while
     * join and quit results get their own handling in onGetAsyncLoadDataCompleted.
     */
    private static final int TASK_TYPE_LOAD = 0;

    private static final int TASK_TYPE_LOAD_NEWLY = 101;

    private static final int TASK_TYPE_JOIN_BBS = 102;

    private static final int TASK_TYPE_QUIT_BBS = 105;

    /**
     * Optional boolean intent extra; when present it sets membership directly and the chief-name
     * check in onCreate is skipped.
     */
    public static final String MICROBBS_ISMEMBER = "microbbs_ismember";

    private Configuration mConfiguration;

    /**
     * mIsMember is tri-state: null while membership is not yet known, and in that state taps on
     * the join views are ignored and updateEmptyView turns list pulling off, until
     * onGetAsyncLoadData settles it.
     */
    private Boolean mIsMember, mIsManager;

    private EmptyViewHelper mEmptyViewHelper;

    private ImageView mChiefModeratorHeadPortraitImg, mMemberInfoHeaderImage;

    private TextView mModeratorNameTv, mMemberNumber, mDefaultHeaderMemberNum, mTopicsTv, mIntroduceTv,
        mDefaultHeaderNoteNum, mDesc, mRecommendTv, mJoinMicrobbsHeader, mOwnerTv;

    private HorizontalListView mManagerListView, mIsMemberManagerListView;

    private HorizontalListViewAdapter mManagerListViewAdapter, mIsMemberManagerListViewAdapter;

    private MicrobbsBo mMicrobbsBo;

    private ForumTabGroupView mTopTabGroupView;

    private View mOwnerLayout, mEmptyView, mJoinMicroBBS, mMemberHeaderLayout, mDescriptionLine, mDescriptionLayout,
        mLineAboveOwner, mLineUnderOwner;

    private RelativeLayout adBannerContainer;

    private PtrFrameLayout mMemberContentLayout;

    private View mNotMemberContentLayout;

    private ArticleListActivityHelper mForumModuleListHelper;

    private DisplayImageOptions mDisplayImageOptions = null;

    private UpbarView mUpbarView;

    private Button mRefreshButton;

    /**
     * Moderators shown in the header, at most four plus a placeholder entry; both
     * HorizontalListViewAdapters read this same list, so each change must notify both.
     */
    private final List<Entity> mOwnerNameList = new ArrayList<Entity>();

    private ForumNoteListViewAdapter mNotesAdapter = null;

    /**
     * Posts shown through mNotesAdapter, filled from TASK_TYPE_LOAD_NEWLY results and from saved
     * state.
     */
    private final List<Entity> mEntityList = new ArrayList<Entity>();

    private List<Entity> mUserTrueNameList;

    /**
     * User id to nickname map for secret boards, shared with the notes adapter and the list
     * helper; entries with an empty nickname are never put in.
     */
    private final SparseArray<String> userTrueNameArray = new SparseArray<String>();

    private SecretMicrobbsUserCard mUserCard;

    private MenuItem mPostItem;

    private ArrayList<View> mPullViewList;

    private HashMap<String, PullToRefreshListView> mListViewMaps;

    private ForumViewPager mViewPager;

    private String[] mModulechannelValues;

    private final int mCurrentPosition = 0;

    /**
     * Static, so the preferences object is opened once and reused by later instances of this
     * screen.
     */
    private static SharedPreferences mNeedShowRemarkPreferences;

    /**
     * Set by getNeedShowRemarksDialog; while true the next onGetAsyncLoadData fetches the user's
     * card, and it is cleared there afterwards.
     */
    private boolean mIsShowRemard = false;

    /**
     * Join response kept by onGetAsyncLoadData so onGetAsyncLoadDataCompleted can judge the join
     * itself, since the task's own result is the later card load.
     */
    private ClientRecvObject mJoinResult;

    private ScrollableLayout mScrollLayout;

    /**
     * Pager scroll listener that always answers true to scrollTo; registered in
     * initPullToRefreshListView and unregistered in onDestroy.
     */
    private final ForumViewPager.PagerScrollListener mViewPagerOnScrollListener = new ForumViewPager.PagerScrollListener() {

        @Override
        public boolean scrollTo() {
            return true;
        }
    };

    /**
     * Hands ScrollableLayout the list view of the currently selected tab and attaches the scroll
     * listener to it, so the header scrolls together with whichever tab is shown when this is
     * called.
     */
    @Override
    public View getScrollableView() {
        ListView listView = mForumModuleListHelper.getTargetListView().getRefreshableView();
        setOnScrollListenr(listView, mScrollLayout);
        return listView;
    }

    /**
     * Besides the base setup, a tap on the action bar scrolls the current tab's list back to its
     * first item.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回第一条记录
                ApplicationUtils.backToFirstItem(mForumModuleListHelper.getTargetListView().getRefreshableView());
            }
        });
    }

    /**
     * Pager adapter over the fixed list of per-channel pull lists built in
     * initPullToRefreshListView; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    class ForumTabsViewPagerAdapter extends PagerAdapter {

        private final List<View> mListViews;

        public ForumTabsViewPagerAdapter(List<View> listViews) {
            this.mListViews = listViews;// 构造方法，参数是页卡
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the same view as the page object, so
            // destroyItem can remove it by position.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);// 返回页卡
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Only RESULT_OK is acted on. From the info page, a data_changed flag brings back membership
     * and the card, which are applied to the views before a refreshing reload with a progress
     * dialog; from the join apply page the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_DETAIL) {
                boolean dataChanged = data.getBooleanExtra("data_changed", false);
                if (dataChanged) {
                    mIsMember = data.getBooleanExtra("constant_is_memeber", false);
                    mMicrobbsBo = (MicrobbsBo) data.getSerializableExtra("constant_data");
                    updateMemberStatus();
                    updateModeratorView(mMicrobbsBo);
                    loadData(true, true);
                }
            } else if (requestCode == REQ_CODE_JOIN) {
                finish();
            } else if (requestCode == REQ_CODE_DETAIL) {
                loadData(true, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives each item onGetAsyncLoadData publishes, with params[0] as the payload. When
     * params[1] is a TaskData the item comes from the list helper and the method returns early;
     * otherwise params[0] is a marker string, a MicrobbsBo or a SecretMicrobbsUserCard.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object uiObject, Object... params) {
        Object obj = params[0];
        if (params.length > 1 && params[1] instanceof TaskData) {
            TaskData taskData = (TaskData) params[1];
            // TASK_TYPE_LOAD_NEWLY replaces mEntityList and puts mNotesAdapter on the current list
            // view; other task types go to the list helper with the current channel data attached.
            if (TASK_TYPE_LOAD_NEWLY == taskData.getType()) {
                List<Entity> list = (List<Entity>) params[0];
                mEntityList.clear();
                mEntityList.addAll(list);
                updateMemberStatus();
                mForumModuleListHelper.getTargetListView().setAdapter(mNotesAdapter);
                mNotesAdapter.notifyDataSetChanged();
            } else {
                taskData.setExtData(mForumModuleListHelper.getCurrentChannelData());
                mForumModuleListHelper.onAsyncLoadUpdateDataProcess(taskData, params);
            }
            return;
        } else if (obj == MICROBBS_CHECKMEMBER_FAILED) {
            updateHeaderUI();
            updateMemberStatus();
            updateEmptyView(true);
        } else if (obj == MICROBBS_REFRESH_CACHE) {
            updateMicrobbsBo((MicrobbsBo) params[1]);
        } else if (obj == MICROBBS_CHECKMEMBER_SUCCESSED) {
            updateHeaderUI();
            updateMemberStatus();
        } else if (obj == MICROBBS_SECRET_NOLIST) {
            updateEmptyView(true);
        } else if (obj instanceof MicrobbsBo) {
            // The permission held before the copy is put back unless it was -99, in which case the
            // card's value stays; for example a local 3 survives a card reporting 2.
            MicrobbsBo microBbsCard = (MicrobbsBo) obj;
            int permission = mMicrobbsBo.getPermission();
            mMicrobbsBo.copyFromMicroBbs(microBbsCard);
            if (permission != -99) {
                mMicrobbsBo.setPermission(permission);
            }
            updateHeaderUI();
            updateMemberStatus();
            updateModeratorView(mMicrobbsBo);
            setActionBarTitle();
        }
        // A separate check after the branches above, so these two markers are handled here even
        // though the first chain did not match them.
        if (obj == MICROBBS_CHANGE_ADAPTER) {
            mForumModuleListHelper.resetCurrentAdapter(false, true);
        } else if (obj == MICROBBS_NOTIFY_DATACHANGED) {
            if (mNotesAdapter != null) {
                mNotesAdapter.notifyDataSetChanged();
            }
            mForumModuleListHelper.notifyDatasetChanged();
        }
        // Only published when the remark check is due; an empty true name prompts the user to fill
        // in the card.
        if (obj instanceof SecretMicrobbsUserCard) {
            mUserCard = (SecretMicrobbsUserCard) obj;
            if (TextUtils.isEmpty(mUserCard.getUserTrueName())) {
                showRemarkDialog();
            }
        }
    }

    /**
     * Runs only for secret boards. The key is the login id followed by the bbs id, for example 42
     * and "7" give "427"; the first read defaults to true and writes false, so the card fetch in
     * onGetAsyncLoadData happens once per user and board.
     */
    private void getNeedShowRemarksDialog() {
        if (mMicrobbsBo == null || mMicrobbsBo.getPermission() != 3) {
            return;
        }
        String prefKey = LoginUserManager.getLoginUser(mConfiguration).getLoginId() + mMicrobbsBo.getId();
        if (mNeedShowRemarkPreferences == null) {
            mNeedShowRemarkPreferences = getSharedPreferences(REMARKS_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        }
        mIsShowRemard = mNeedShowRemarkPreferences.getBoolean(prefKey, true);
        if (mIsShowRemard) {
            SharedPreferences.Editor spe = mNeedShowRemarkPreferences.edit();
            spe.putBoolean(prefKey, false);
            spe.commit();
        }
    }

    /**
     * 检查是否是版主
     */
    private void checkManager(List<ModuleManager> moderatorList) {
        // On a match mIsManager becomes true and the loop stops; each non-matching entry before
        // that sets it false. A null or empty list leaves mIsManager as it was.
        if (moderatorList != null) {
            int loginId = LoginUserManager.getLoginedUserId(mConfiguration);
            for (Entity entity : moderatorList) {
                ModuleManager moderator = (ModuleManager) entity;
                int moderatorId = moderator.getUserId();
                if (moderatorId == loginId) {
                    mIsManager = true;
                    break;
                }
                mIsManager = false;
            }
        }
    }

    /**
     * Handles a tab tap: selects the tab, moves the pager without animation to the page whose
     * index matches the channel in mModulechannelValues, then lets the helper switch view type; a
     * null answer from changeViewType leaves the empty view untouched.
     */
    @Override
    public void onButtonSelected(View textView, View rightImage, String channel, String viewName) {
        mTopTabGroupView.setSelection(channel);
        for (int i = 0; i < mModulechannelValues.length; i++) {
            if (mModulechannelValues[i].equals(channel)) {
                showTitle();
                mViewPager.setCurrentItem(i, false);
                break;
            }
        }
        Boolean targetHeader = mForumModuleListHelper.changeViewType(channel);
        if (targetHeader != null) {
            if (targetHeader) {
                updateEmptyView(false);
            } else {
                mEmptyViewHelper.hideEmptyView(mViewPager);
            }
        }
    }

    /**
     * Opens the info page for a result so changes made there return through onActivityResult, and
     * records a statistics event that differs for permission 2 or 3 boards.
     */
    private void goMicrobbsInfo() {
        //打开微吧详情
        Intent detail = new Intent(this, MicroBBSInfoActivity.class);
        detail.putExtra("constant_data", mMicrobbsBo);
        detail.putExtra("constant_is_memeber", mIsMember);
        startActivityForResult(detail, REQ_CODE_DETAIL);
        if(mMicrobbsBo.getPermission() == 3
                || mMicrobbsBo.getPermission() == 2){
            UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_more_buluo);
        }else{
            UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_more_laiba);
        }
    }

    /**
     * Non-members cannot post in permission 2 boards, and logged-out users are sent to login
     * first; posts in permission 3 boards go out as secret posts.
     */
    private void goMicrobbsPost() {
        if ((mIsMember == null || !mIsMember) && mMicrobbsBo.getPermission() == 2) {
            ContextUtils.showToast(this, getString(R.string.microbbs_join_can_post));
            return;
        }
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        boolean isSecretPost = mMicrobbsBo.getPermission() == 3;
        ActivityBuilder.showPostActivity(this, mMicrobbsBo, true, isSecretPost);
    }

    /**
     * join_module_tv doubles as the quit button for members. Taps are ignored while membership is
     * unknown, and a non-member joins only after the activation check reports an active account.
     */
    @Override
    public void onClick(View v) {
        if (R.id.join_microbbs_btn == v.getId() || R.id.join_module_tv == v.getId()) {
            if (R.id.join_module_tv == v.getId() && mIsMember != null && mIsMember) {
                quitMicrobbs();
                return;
            }
            if (mIsMember == null) {
                return;
            }
            if (!mIsMember) {
                CheckActivedUtils.checkUserActived(this, mConfiguration, new CheckActivedUtils.ActiveCallback() {

                    @Override
                    public void onResult(boolean isActived) {
                        if (isActived) {
                            joinMicroBBS();
                        }
                    }
                });
            }
        } else if (R.id.defaut_head_icon == v.getId() || v.getId() == R.id.microbbs_content) {
            goMicrobbsInfo();
        }
    }

    /**
     * 加入微吧
     */
    private void joinMicroBBS() {
        // Permission 3 boards join through an apply page, or its reward variant when the item pay
        // marks joining as paid; that page returns with REQ_CODE_JOIN. Other boards join directly
        // through a task whose object data MICROBBS_JOIN_BBS makes onGetAsyncLoadData call the
        // join service and then continue with a refreshing load.
        if (mMicrobbsBo.getPermission() == 3) {
            UserEventStatistics.stateBulusEvent(this, R.string.stat_micro_join_buluo);
            Class<?> applyActivity = MicroBBSApplyActivity.class;
            Intent applyIntent = new Intent();
            GroupItemPay itemPay = mMicrobbsBo.getItemPay();
            if (itemPay != null && itemPay.isPayJoin()) {
                applyActivity = MicrobbsRewardApplyActivity.class;
                applyIntent.putExtra("constant_user", mMicrobbsBo.getDashang());
                applyIntent.putExtra("constant_value", itemPay);
            }
            applyIntent.setClass(this, applyActivity);
            applyIntent.putExtra("constant_data", mMicrobbsBo);
            startActivityForResult(applyIntent, REQ_CODE_JOIN);
        } else {
            UserEventStatistics.stateBulusEvent(this, R.string.stat_micro_join_laiba);
            // Makes sure a view type exists so the channel load that follows the join in the same
            // task has a channel to fetch.
            if (mForumModuleListHelper.getCurrentViewType() == null || "".equals(mForumModuleListHelper.getCurrentViewType())) {
                mForumModuleListHelper.initViewType();
            }
            final TaskData taskData = new TaskData(TASK_TYPE_JOIN_BBS, MICROBBS_JOIN_BBS, true);
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration,
                this, taskData, getString(R.string.loading));
            task.execute();
        }
    }

    /**
     * Final result of each LoadDataAsyncTaskEx started here. For a join, the stored mJoinResult
     * decides success and handling then goes on as for a load; a quit only reports failures and
     * stops; a load stops the list refresh and picks the empty view from the result.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object uiObject, Object result) {

        TaskData taskData = (TaskData) uiObject;
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (taskData.getType() == TASK_TYPE_JOIN_BBS) {
            ClientRecvObject joinResult = mJoinResult;
            if (joinResult == null || !joinResult.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, joinResult);
                return;
            }
            String joinMsg = joinResult.getMessage();
            // fromHtml strips markup from the server message before it is compared with the known
            // join reply text, which triggers an extra prompt.
            if (joinMsg != null && Html.fromHtml(joinMsg).toString().equals(getString(R.string.microbbs_join_server_ret))) {
                ContextUtils.showToast(this, getString(R.string.microbbs_join_ret_prompt));
            }
            mJoinMicrobbsHeader.setVisibility(View.GONE);
        }
        if (taskData.getType() == TASK_TYPE_QUIT_BBS) {
            if (recvObject == null || !recvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, recvObject);
            }
            return;
        }
        mForumModuleListHelper.getTargetListView().onRefreshComplete();
        if (recvObject != null && recvObject.isSuccess()) {
            updateEmptyView(false);
        } else {
            // Two fixed server texts mean the board or its essence tab simply has no posts, so the
            // plain empty view is used instead of the error one; any other failure, including a
            // null result, shows the error view. The error message is shown in each failure case.
            String msg = recvObject == null ? null : recvObject.getMessage();
            if (!"本版暂未提供精华帖子，请返回阅读".equals(msg) && !"本版暂未无帖子，请返回阅读".equals(msg)) {
                updateEmptyView(true);
            } else {
                updateEmptyView(false);
            }
            ClientMessageUtils.showErrorMessage(this, recvObject);
        }
    }

    private void quitMicrobbs() {
        // Needs a network connection, otherwise only a toast appears. The confirm dialog names the
        // board, and only which == 1 starts the quit task, whose object data MICROBBS_EXIT_BBS
        // makes onGetAsyncLoadData call the quit service.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        final MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(
            getResources().getString(R.string.quit_mircobbs_notify_format, mMicrobbsBo.getName()));
        // Button texts are set when the dialog reports its creation.
        dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {

            @Override
            public void onDialogCreate(boolean isCreated) {
                dlg.setOkButtonText(R.string.ok);
                dlg.setCancelButtonText(R.string.cancel);
            }
        });
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                if (which == 1) {
                    //退出微吧
                    TaskData taskData = new TaskData(TASK_TYPE_QUIT_BBS, MICROBBS_EXIT_BBS);
                    LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(MicroBBSActivity.this,
                        mConfiguration,
                        MicroBBSActivity.this, taskData, getString(R.string.loading));
                    task.execute();
                }
            }
        });
        dlg.show();
    }

    /**
     * Binds the views of both layouts and needs mMicrobbsBo already set, since the title comes
     * from it; the list helper is created after this in onCreate, so the listeners set here reach
     * it only when they fire.
     */
    private void initView() {
        // 下拉刷新
        mMemberContentLayout = findViewById(R.id.main_content);
        //下拉刷新
        mMemberContentLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh is allowed only when ScrollableLayout permits it, and it
                // reloads everything without a progress dialog because the pull header shows
                // progress.
                return mScrollLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true, false);
            }
        });
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        mScrollLayout.getHelper().setCurrentScrollableContainer(this);
        // 当开始滑动的时候，取消pullToRefresh
        ((PtrClassicFrameLayout) mMemberContentLayout).disableWhenHorizontalMove(true);
        ((PtrClassicFrameLayout) mMemberContentLayout).setPullToRefresh(true);

        mUpbarView = findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(mMicrobbsBo.getName());
        setActionBarTitle();

        // 未加入微吧
        mJoinMicroBBS = findViewById(R.id.join_microbbs_btn);
        mJoinMicroBBS.setOnClickListener(this);

        mNotMemberContentLayout = findViewById(R.id.microbbs_not_member_content);
        mChiefModeratorHeadPortraitImg = mNotMemberContentLayout.findViewById(R.id.head_icon);
        mChiefModeratorHeadPortraitImg.setOnClickListener(this);
        mChiefModeratorHeadPortraitImg.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(this));
        mModeratorNameTv = mNotMemberContentLayout.findViewById(R.id.name);
        mMemberNumber = mNotMemberContentLayout.findViewById(R.id.member_number_tv);
        mTopicsTv = mNotMemberContentLayout.findViewById(R.id.note_number_tv);
        // 楼主
        mOwnerLayout = mNotMemberContentLayout.findViewById(R.id.owner_layout);
        mManagerListView = mNotMemberContentLayout.findViewById(R.id.moderators);
        // Both moderator adapters are built on mOwnerNameList: a full view in the non-member card
        // and a simple view in the member header.
        mManagerListViewAdapter = new HorizontalListViewAdapter(mOwnerNameList, this);
        mManagerListView.setAdapter(mManagerListViewAdapter);
        mManagerListView.setOnItemSelectedListener(this);
        mOwnerTv = mNotMemberContentLayout.findViewById(R.id.owner_left);
        mLineAboveOwner = mNotMemberContentLayout.findViewById(R.id.line_above_owner);
        mLineUnderOwner = mNotMemberContentLayout.findViewById(R.id.line_under_owner);
        mTopTabGroupView = findViewById(R.id.button_group);
        mTopTabGroupView.setForumButtonSelectedListener(this);
        mTopTabGroupView.setSelection(0);

        mDescriptionLayout = mNotMemberContentLayout.findViewById(R.id.description_layout);
        mDesc = mDescriptionLayout.findViewById(R.id.desc);
        mRecommendTv = mDescriptionLayout.findViewById(R.id.recommend_tv);
        mDescriptionLine = mDescriptionLayout.findViewById(R.id.description_line);
        mIntroduceTv = mDescriptionLayout.findViewById(R.id.description);

        initPullToRefreshListView();

        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);

        // The notes adapter shares mEntityList and userTrueNameArray, so filling those and
        // notifying is enough to redraw it.
        mNotesAdapter = new ForumNoteListViewAdapter(this, mConfiguration, userTrueNameArray, mEntityList);
        mNotesAdapter.setIsMicroBBS(true);
        mNotesAdapter.setMediaEnabled(false);

        // 头部信息
        mMemberHeaderLayout = findViewById(R.id.module_list_header_info);
        mMemberInfoHeaderImage = mMemberHeaderLayout.findViewById(R.id.defaut_head_icon);
        mMemberInfoHeaderImage.setOnClickListener(this);
        mMemberHeaderLayout.findViewById(R.id.microbbs_content).setOnClickListener(this);
        mMemberInfoHeaderImage.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(this));
        mDefaultHeaderMemberNum = mMemberHeaderLayout.findViewById(R.id.member_number_tv);
        mDefaultHeaderNoteNum = mMemberHeaderLayout.findViewById(R.id.note_number_tv);
        mJoinMicrobbsHeader = mMemberHeaderLayout.findViewById(R.id.join_module_tv);
        mJoinMicrobbsHeader.setOnClickListener(this);
        ((TextView) (mMemberHeaderLayout.findViewById(R.id.owner_tv))).setText(R.string.new_microbbs_owner);
        mIsMemberManagerListView = mMemberHeaderLayout.findViewById(R.id.moderators);
        mIsMemberManagerListViewAdapter = new HorizontalListViewAdapter(mOwnerNameList, this);
        mIsMemberManagerListViewAdapter.setIsSimpleView(true);
        mIsMemberManagerListView.setAdapter(mIsMemberManagerListViewAdapter);
        mIsMemberManagerListView.setOnItemSelectedListener(this);

        adBannerContainer = findViewById(R.id.adbanner);
        // Hidden at first; loadAdvertisement later puts ad views into this container.
        adBannerContainer.setVisibility(View.GONE);

        mRefreshButton = findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload runs even when offline; the toast only tells the user there is no
                // connection.
                mForumModuleListHelper.loadData(true, true);
                if (!(ContextUtils.checkNetworkConnection(MicroBBSActivity.this))) {
                    ContextUtils.showToast(MicroBBSActivity.this, R.string.noconnectionremind);
                }
            }
        });

    }

    /**
     * Builds one PullToRefreshListView per channel in R.array.modulechannel_values_blog, keeping
     * list order equal to channel order so onButtonSelected can turn a channel into a pager index;
     * mListViewMaps lets the list helper find the list for a channel.
     */
    private void initPullToRefreshListView() {
        mTopTabGroupView = findViewById(R.id.button_group);
        mViewPager = findViewById(R.id.listviewpager);
        mViewPager.registerPagerScrollListener(mViewPagerOnScrollListener);
        mModulechannelValues = getResources().getStringArray(R.array.modulechannel_values_blog);
        mPullViewList = new ArrayList<View>(mModulechannelValues.length);
        mListViewMaps = new HashMap<String, PullToRefreshListView>();
        for (int i = 0; i < mModulechannelValues.length; i++) {
            final PullToRefreshListView pulllist = (PullToRefreshListView) View.inflate(this,
                R.layout.forum_module_pulllistview, null);
            pulllist.getRefreshableView().setFastScrollEnabled(false);
            pulllist.setOnItemClickListener(this);
            EntityListView.initList(pulllist.getRefreshableView());

            mPullViewList.add(pulllist);
            mListViewMaps.put(mModulechannelValues[i], pulllist);
            // Pull-down on a tab list only reloads the ad, since full reloads come from the outer
            // PtrFrameLayout; pull-up asks for the next page.
            pulllist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    loadAdvertisement();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    // Non-members of a secret board have no list to page, and a false from
                    // loadPageData means no page load started, so in both cases the refresh
                    // indicator stops at once.
                    if ((mIsMember == null || !mIsMember) && mMicrobbsBo.getPermission() == 3) {
                        pulllist.onRefreshComplete();
                    } else if (!mForumModuleListHelper.loadPageData()) {
                        pulllist.onRefreshComplete();
                    }
                }
            });
        }
        mViewPager.setAdapter(new ForumTabsViewPagerAdapter(mPullViewList));
        mViewPager.setCurrentItem(0);
    }

    /**
     * Opens a tapped post and marks it read in place so its row redraws; rows whose item is null,
     * such as header or footer rows, are ignored.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        showTitle();
        if (parent.getItemAtPosition(position) == null) {
            return;
        }

        final Entity entity = (Entity) parent.getItemAtPosition(position);
        if (entity instanceof ForumNote) {
            ForumNote note = (ForumNote) entity;
            if (openForumNote(note)) {
                if (!note.isReaded()) {
                    note.setReaded(true);
                    mForumModuleListHelper.updateNoteReadFlag(view, note);
                }
            }
        }
    }

    /**
     * Restores card fields, the post list and the nickname list from a saved Bundle. It copies
     * into the mMicrobbsBo taken from the intent, so that object must already exist; nicknames are
     * rebuilt into userTrueNameArray skipping empty ones. Always returns true.
     */
    private boolean restorestanceState(Bundle savedInstanceState) {
        MicrobbsBo microBbsCard = (MicrobbsBo) savedInstanceState.getSerializable("instance_data");
        if (microBbsCard != null) {
            mMicrobbsBo.copyFromMicroBbs(microBbsCard);
        }
        @SuppressWarnings("unchecked")
        List<Entity> temp = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
        if (temp != null) {
            mEntityList.addAll(temp);
        }
        temp = (List<Entity>) savedInstanceState.getSerializable("instance_user_data");
        mUserTrueNameList = temp;
        if (mUserTrueNameList != null) {
            userTrueNameArray.clear();
            for (Entity entity : mUserTrueNameList) {
                UserNickName user = (UserNickName) entity;
                if (!TextUtils.isEmpty(user.getUserNickName())) {
                    userTrueNameArray.put(user.getUserId(), user.getUserNickName());
                }
            }
        }
        return true;
    }

    /**
     * Used only when neither the intent nor the chief name settled membership; a missing key
     * leaves mIsMember null.
     */
    private boolean restoreMembernstanceState(Bundle savedInstanceState) {
        if (mIsMember == null) {
            mIsMember = (Boolean) savedInstanceState.get("instance_state1");
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean restoreTextstanceState(Bundle savedInstanceState) {
        // Needs the adapters built by initView, which is why onCreate calls this after initView;
        // an absent saved list leaves mOwnerNameList empty.
        if (mOwnerNameList != null && savedInstanceState != null) {
            mOwnerNameList.clear();
            Serializable obj = savedInstanceState.getSerializable(INSTATE_STATE_OWNER);
            if (obj != null) {
                mOwnerNameList.addAll((List<Entity>) obj);
                mManagerListViewAdapter.notifyDataSetChanged();
                mIsMemberManagerListViewAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    private boolean openForumNote(ForumNote note) {
        // The source records this list and the board id on the note before it opens. Secret boards
        // open the secret note page with the nickname list, other boards the normal note page; the
        // method always returns true.
        CurrentSource source = new CurrentSource();
        source.source_1 = "forumStand/list";
        source.source_2 = mMicrobbsBo.getId();
        note.setSource(source.getSource());
        if (mMicrobbsBo.getPermission() == 3) {
            ActivityBuilder.openSecretNoteActivity(this, mConfiguration, note, mUserTrueNameList, mMicrobbsBo, true);
        } else {
            ActivityBuilder.openNoteActivity(this, mConfiguration, note, true, false, true);
        }
        return true;

    }

    /**
     * Offers to fill in the user card for this board; which == 1 opens
     * SecretMicroBBSUserInfoActivity with the board and the fetched card, any other button only
     * closes the dialog.
     */
    private void showRemarkDialog() {
        final MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(getString(R.string.input_microbbs_true_name));
        dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
            @Override
            public void onDialogCreate(boolean isCreated) {
                dlg.setOkButtonText(R.string.immediately_fill);
                dlg.setCancelButtonText(R.string.microbbs_ignore);
            }
        });
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    Intent secretUserCard = new Intent(MicroBBSActivity.this, SecretMicroBBSUserInfoActivity.class);
                    secretUserCard.putExtra("constant_data", mMicrobbsBo);
                    secretUserCard.putExtra("constant_usercard", mUserCard);
                    UserEventStatistics.stateBulusEvent(MicroBBSActivity.this, R.string.stat_microbbs_buluo_card);
                    startActivity(secretUserCard);
                    dlg.dismiss();
                } else {
                    dlg.dismiss();
                }
            }
        });
        dlg.show();
    }

    private void updateEmptyView(boolean hasError) {
        // Offline, an empty list gives way to the no-network view and a filled list stays with a
        // toast. Online the pager is shown and membership and list size set the final state:
        // unknown membership turns pulling off and hides the empty view, a filled list hides it,
        // an empty one shows the error image with a tip for the Essence tab or for the whole
        // board.
        if (!ContextUtils.checkNetworkConnection(MicroBBSActivity.this)) {
            if (mForumModuleListHelper.getCurrentListCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.hideEmptyView(mViewPager);
                ContextUtils.showToast(MicroBBSActivity.this, R.string.noconnectionremind);
            }
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        if (hasError) {
            mEmptyViewHelper.showEmptyView(mViewPager);
        }

        if (mIsMember == null) {
            mForumModuleListHelper.getTargetListView().setMode(PullToRefreshBase.Mode.DISABLED);
            mEmptyViewHelper.hideEmptyView(mViewPager);
            return;
        }
        if (mForumModuleListHelper.getCurrentListCount() > 0) {
            // 有数据了
            mEmptyViewHelper.hideEmptyView(mViewPager);
        } else {
            // 没有数据
            mEmptyViewHelper.showEmptyView(mViewPager);
            mEmptyViewHelper.setEmptyView(R.drawable.error);
            if ("Essence".equals(mForumModuleListHelper.getCurrentViewType())) {
                mEmptyViewHelper.setTipText(R.string.no_essence_note);
            } else {
                mEmptyViewHelper.setTipText(R.string.no_data_in_this_bbs);
            }
        }
    }

    private void updateHeaderUI() {
        // Only non-members of a secret board see the non-member layout; each other case shows the
        // member layout with the tab lists.
        if (mMicrobbsBo.getPermission() != 3 || (mIsMember != null && mIsMember)||
                (mIsMember != null && mIsMember) ) {
            mNotMemberContentLayout.setVisibility(View.GONE);
            mMemberContentLayout.setVisibility(View.VISIBLE);
        } else {
            mMemberContentLayout.setVisibility(View.GONE);
            mNotMemberContentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateMemberStatus() {
        // getOptionMenu may still be null before the menu is built, so onCreateOptionsMenu calls
        // this again. The post item is hidden only for non-members of secret boards, and the part
        // after the null check runs only once membership is known.
        Menu menu = getOptionMenu();
        if (mIsMember != null && mIsMember) {
            mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
            mUpbarView.setRightSecondButtonStatus(UpbarView.UpbarButtonStatus.normal);
            if (menu != null) {
                menu.findItem(R.id.action_bar_menu_post).setVisible(true);
            }
        } else {
            mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
            mUpbarView.setRightSecondButtonStatus(UpbarView.UpbarButtonStatus.none);
            if (menu != null && mMicrobbsBo.getPermission() == 3) {
                menu.findItem(R.id.action_bar_menu_post).setVisible(false);
            }
        }
        if (mIsMember == null) {
            return;
        }
        if (mIsMember) {
            mModeratorNameTv.setTextColor(getResources().getColor(R.color.text_link_color));
            mJoinMicroBBS.setVisibility(View.GONE);
            mJoinMicrobbsHeader.setText(R.string.microbbs_exit);
            mJoinMicrobbsHeader.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            mJoinMicrobbsHeader.setBackgroundResource(R.drawable.bg_c9c9c9_color_corners);
            mJoinMicrobbsHeader.setVisibility(View.GONE);
            // Each call for a member notifies listeners that the user's board list changed.
            EventHandlerManager.getInstance().notifyMyMicrobbsChanged();
        } else {
            mModeratorNameTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
            mJoinMicrobbsHeader.setText(R.string.microbbs_join);
            mJoinMicrobbsHeader.setTextColor(getResources().getColor(R.color.white));
            mJoinMicrobbsHeader.setBackgroundResource(R.drawable.bg_06cfa7_color_corners);
            // Non-members of a secret board get the join button, and the helper's lists are
            // cleared so no posts remain on screen.
            if (mMicrobbsBo.getPermission() == 3) {
                mJoinMicroBBS.setVisibility(View.VISIBLE);
                mForumModuleListHelper.clear();
            }
        }
    }

    private void setActionBarTitle() {
        if (mMicrobbsBo != null) {
            setTitle(mMicrobbsBo.getName());
        }
    }

    /**
     * Refreshes the cached card from the server on a new thread: view updates are posted to the UI
     * thread while the database write stays on the worker, and the local permission is kept across
     * the copy.
     */
    private void updateMicrobbsBo(final MicrobbsBo microBbsCard) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientRecvObject recObject = MicrobbsConnector.getMicrobbsInfo(MicroBBSActivity.this,
                    mMicrobbsBo.getId(), LoginUserManager.getLoginUser(mConfiguration));
                if (recObject != null && recObject.isSuccess()) {
                    final MicrobbsBo remoteMicroBBS = (MicrobbsBo) recObject.getClientData();
                    if (!TextUtils.isEmpty(remoteMicroBBS.getId())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int sortType = mMicrobbsBo.getPermission();
                                mMicrobbsBo.copyFromMicroBbs(remoteMicroBBS);
                                mMicrobbsBo.setPermission(sortType);
                                // 数据有缓存，刷新缓存
                                updateModeratorView(mMicrobbsBo);
                            }
                        });
                        MicrobbsDBDataManager.addMicrobbs(MicroBBSActivity.this, remoteMicroBBS);
                    }
                }
            }
        }).start();
    }

    private void updateModeratorView(MicrobbsBo microBbsCard) {
        // Members, and every board that is not secret, fill the member header: icon plus article
        // and member counts, where values above 10000 become whole units of ten thousand through
        // R.string.wan, for example 25300 gives 2 and exactly 10000 stays "10000". Non-members of
        // secret boards fill the non-member card with raw counts.
        if (mMicrobbsBo.getPermission() != 3 || (mIsMember != null && mIsMember)) {
            if (!TextUtils.isEmpty(microBbsCard.getIconImageUrl())) {
                ImageLoaderUtils.createImageLoader(this).displayImage(microBbsCard.getIconImageUrl(),
                    mMemberInfoHeaderImage, mDisplayImageOptions,  new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Square icons get corners rounded by 4 dp; other shapes keep the framed
                        // background instead.
                        if (loadedImage.getWidth() == loadedImage.getHeight()) {
                            BitmapUtils.setRoundedCornerBitmap(mMemberInfoHeaderImage, dp2pix(4));
                            mMemberInfoHeaderImage.setBackground(null);
                        } else {
                            mMemberInfoHeaderImage.setBackgroundResource(R.drawable.bg_corners_1p);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            int artCount = microBbsCard.getArticleCount();
            int memberCount = microBbsCard.getMemberCount();
            String strArtCount = "" + artCount;
            if (artCount > 10000) {
                strArtCount = getString(R.string.wan, "" + (artCount / 10000));
            }
            String strMemCount = "" + memberCount;
            if (memberCount > 10000) {
                strMemCount = getString(R.string.wan, "" + (memberCount / 10000));
            }
            mDefaultHeaderNoteNum.setText(getString(R.string.artical_number, strArtCount));
            mDefaultHeaderMemberNum.setText(getString(R.string.member_number, strMemCount));
        } else {
            if (!TextUtils.isEmpty(microBbsCard.getIconImageUrl())) {
                ImageLoaderUtils.createImageLoader(this).displayImage(microBbsCard.getIconImageUrl(),
                    mChiefModeratorHeadPortraitImg, mDisplayImageOptions);
            }
            if (microBbsCard.getName() != null) {
                mModeratorNameTv.setText(microBbsCard.getName());
            }
            mMemberNumber.setText(microBbsCard.getMemberCount() + "");
            mTopicsTv.setText(microBbsCard.getArticleCount() + "");
        }
        // Owner, description and divider rows are shown only to non-members, and the description
        // falls back to a default text when empty.
        if (mIsMember != null && mIsMember) {
            mLineAboveOwner.setVisibility(View.GONE);
            mLineUnderOwner.setVisibility(View.GONE);
            mOwnerLayout.setVisibility(View.GONE);
            mDescriptionLayout.setVisibility(View.GONE);
        } else {
            mLineAboveOwner.setVisibility(View.VISIBLE);
            mLineUnderOwner.setVisibility(View.VISIBLE);
            mOwnerLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setVisibility(View.VISIBLE);
            if (microBbsCard.getDesc() != null && !TextUtils.isEmpty(microBbsCard.getDesc())) {
                mIntroduceTv.setText(HtmlUtils.filterHtml(microBbsCard.getDesc()));
            } else {
                mIntroduceTv.setText(R.string.default_bbs_description);
            }
            mLineAboveOwner.setBackgroundResource(StyleUtils.getListDivRes(this));
            mLineUnderOwner.setBackgroundResource(StyleUtils.getListDivRes(this));
            mDescriptionLine.setBackgroundResource(StyleUtils.getListDivRes(this));
            mRecommendTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        }

        if (microBbsCard.getManagerList() != null) {
            checkManager(microBbsCard.getManagerList());
            mOwnerNameList.clear();
            List<ModuleManager> mLists = microBbsCard.getManagerList();
            // More than four moderators are cut to the first four plus a placeholder named
            // three_points, so six become five entries; onItemSelected ignores the placeholder.
            if (mLists.size() > 4) {
                ModuleManager manager = new ModuleManager();
                manager.setUserName("three_points");
                mOwnerNameList.addAll(mLists.subList(0, 4));
                mOwnerNameList.add(manager);
            } else {
                mOwnerNameList.addAll(mLists);
            }
            mManagerListViewAdapter.notifyDataSetChanged();
            mIsMemberManagerListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object obj) {
        // Load step of each task started here. Join or quit run first and end the load with their
        // failure result if they fail; then the remark card, unread reset, card, membership,
        // channel data and secret-board nicknames follow, each published as it is ready. The
        // returned object is the card result, which onGetAsyncLoadDataCompleted judges.
        boolean isRefresh = false;
        TaskData taskData = (TaskData) obj;
        // A successful join sets mIsMember before the rest of this load, so the channel data below
        // is loaded as a member.
        if ("microbbs_join_bbs".equals(taskData.getObjectData())) {
            final ClientRecvObject joinResult = MicrobbsConnector.joinMicrobbs(this, mMicrobbsBo.getId(),
                LoginUserManager.getLoginUser(mConfiguration));
            mJoinResult = joinResult;
            if (joinResult == null || !joinResult.isSuccess()) {
                return joinResult;
            }
            mIsMember = true;
            asyncTask.publishProcessData(MICROBBS_CHECKMEMBER_SUCCESSED);
            asyncTask.publishProcessData(mMicrobbsBo);
        }
        // A successful quit clears membership before the rest of this load, so a secret board then
        // reports no list.
        if (MICROBBS_EXIT_BBS.equals(taskData.getObjectData())) {
            final ClientRecvObject joinResult = SecretMicrobbsConnector.quitSecretMicrobbs(this, mMicrobbsBo.getId(), LoginUserManager.getLoginUser(mConfiguration));
            if (joinResult == null || !joinResult.isSuccess()) {
                return joinResult;
            }
            mIsMember = false;
            asyncTask.publishProcessData(MICROBBS_CHECKMEMBER_SUCCESSED);
        }
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // Runs once per user and board through the flag from getNeedShowRemarksDialog; only the
        // first card of the batch is published.
        if (mIsShowRemard) {
            ClientRecvObject cardBatchDashboardDo = SecretMicrobbsConnector.getCardBatch(this,
                mMicrobbsBo.getId(), String.valueOf(loginUser.getLoginId()), loginUser);
            if (cardBatchDashboardDo != null && cardBatchDashboardDo.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Entity> tempList = (List<Entity>) cardBatchDashboardDo.getClientData();
                if (tempList != null && tempList.size() > 0) {
                    SecretMicrobbsUserCard card = (SecretMicrobbsUserCard) tempList.get(0);
                    if (card != null) {
                        asyncTask.publishProcessData(card);
                    }
                }
            }
            mIsShowRemard = false;
        }
        
        // 清除未读消息提示
        if (mIsMember != null && mIsMember) {
            SecretMicrobbsConnector.updateUnReadPosition(this, mMicrobbsBo.getId(),
                loginUser);
        }

        
        // With isRefresh false and a cached card in the database, the cached card is published and
        // success is returned without waiting for the network. The fresh copy is then fetched in
        // the background through MICROBBS_REFRESH_CACHE and updateMicrobbsBo.
        ClientRecvObject returnObj = null;
        isRefresh = taskData.isRefresh();
        String microbbsId = mMicrobbsBo.getId();
        MicrobbsBo microbbsCard = null;
        if (!isRefresh) {
            microbbsCard = MicrobbsDBDataManager.getMicrobbs(this, microbbsId);
            if (microbbsCard != null) {
                // The chief, matched by user name against the board from the intent, counts as
                // member and manager; the cached card is then published at once.
                if (loginUser.getUserName().equals(mMicrobbsBo.getChiefName())) {
                    mIsMember = true;
                    mIsManager = true;
                } else {
                    mIsManager = false;
                }
                returnObj = ClientRecvObject.clientRecvObjectSuccessed;
                asyncTask.publishProcessData(microbbsCard);
            }
        }
        // With no cached card or on refresh, the card comes from the server and is published and
        // stored; a failed fetch leaves returnObj as whatever the connector returned.
        if (microbbsCard == null) {
            returnObj = MicrobbsConnector.getMicrobbsInfo(this, microbbsId,
                LoginUserManager.getLoginUser(mConfiguration));

            if (returnObj != null && returnObj.isSuccess()) {
                microbbsCard = (MicrobbsBo) returnObj.getClientData();
                asyncTask.publishProcessData(microbbsCard);
                MicrobbsDBDataManager.addMicrobbs(this, microbbsCard);
            }
        } else {
            // 异步刷新数据
            asyncTask.publishProcessData(MICROBBS_REFRESH_CACHE, microbbsCard);
        }
        // Membership is looked up only while unknown: first the server; if that fails, permission
        // 2 and 3 boards use the local secret-board table, and other boards use the local list of
        // the user's boards, which leaves it unknown when that returns null.
        if (mIsMember == null) {
            ClientRecvObject memberResult = MicrobbsConnector.checkIsMember(this, microbbsId, loginUser);
            if (memberResult != null && memberResult.isSuccess()) {
                UserIsMircobbsMember data = (UserIsMircobbsMember) memberResult.getClientData();
                if (microbbsCard != null) {
                    microbbsCard.setMember(data.isUserMicrobbsMember());
                }
                mIsMember = data.isUserMicrobbsMember();
                asyncTask.publishProcessData(MICROBBS_CHECKMEMBER_SUCCESSED);
                // 加入微吧 or 退出微吧
                MicrobbsDBDataManager.setMicrobbsIsMember(this, microbbsId, data.isUserMicrobbsMember());
            } else if (mMicrobbsBo.getPermission() == 2
                    || mMicrobbsBo.getPermission() == 3) {
                Object sectetMicrobbs = MicrobbsDBDataManager.getSecretMicrobbs(this, loginUser.getLoginId(),
                        microbbsId);
                if (sectetMicrobbs != null) {
                    mIsMember = true;
                } else {
                    mIsMember = false;
                }
                if (microbbsCard != null) {
                    microbbsCard.setMember(mIsMember);
                }
                asyncTask.publishProcessData(MICROBBS_CHECKMEMBER_SUCCESSED);
            } else {
                Boolean isMember = MicrobbsDBDataManager.isMyMicrobbs(this, loginUser.getLoginId(), loginUser,
                    microbbsId);
                if (isMember != null) {
                    mIsMember = isMember;
                    if (microbbsCard != null) {
                        microbbsCard.setMember(isMember);
                    }
                    asyncTask.publishProcessData(MICROBBS_CHECKMEMBER_SUCCESSED);
                }
            }
        }
        // Members and every non-secret bbs get the channel list. A secret bbs (permission 3) shows
        // nothing to non-members and reports MICROBBS_SECRET_NOLIST instead.
        if (mIsMember != null && mIsMember) {
            mForumModuleListHelper.getCurrentChannelData(asyncTask, taskData.isRefresh());
        } else if (mMicrobbsBo.getPermission() == 3) {
            asyncTask.publishProcessData(MICROBBS_SECRET_NOLIST);
        } else {
            mForumModuleListHelper.getCurrentChannelData(asyncTask, taskData.isRefresh());
        }

        // Nicknames for secret boards load when none are held yet or on refresh. A non-refresh
        // load shows the database copy first, then the server copy replaces it and is written
        // back; each update publishes MICROBBS_NOTIFY_DATACHANGED so lists redraw.
        if (mMicrobbsBo.getPermission() == 3
                && (mUserTrueNameList == null || taskData.isRefresh())) {
            if (!taskData.isRefresh()) {
                List<Entity> dbEntities = MicrobbsDBDataManager.getSecretMicrobbsMemeber(MicroBBSActivity.this,
                        loginUser.getLoginId(), mMicrobbsBo.getId());
                if (dbEntities != null) {
                    mUserTrueNameList = dbEntities;
                    userTrueNameArray.clear();
                    for (Entity entity : mUserTrueNameList) {
                        UserNickName user = (UserNickName) entity;
                        if (!TextUtils.isEmpty(user.getUserNickName())) {
                            userTrueNameArray.put(user.getUserId(), user.getUserNickName());
                        }
                    }
                    asyncTask.publishProcessData(MICROBBS_NOTIFY_DATACHANGED);
                }
            }
            ClientRecvObject clientRecv = SecretMicrobbsConnector.getMicrobbsAllNickName(this, mMicrobbsBo.getId(),
                loginUser);
            if (clientRecv != null && clientRecv.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Entity> remoteEntites = (List<Entity>) clientRecv.getClientData();
                if (remoteEntites != null) {
                    mUserTrueNameList = remoteEntites;
                    userTrueNameArray.clear();
                    for (Entity entity : mUserTrueNameList) {
                        UserNickName user = (UserNickName) entity;
                        if (!TextUtils.isEmpty(user.getUserNickName())) {
                            userTrueNameArray.put(user.getUserId(), user.getUserNickName());
                        }
                    }
                    asyncTask.publishProcessData(MICROBBS_NOTIFY_DATACHANGED);
                    MicrobbsDBDataManager.updateSecretMicrobbsMemeber(this, loginUser.getLoginId(),
                            mMicrobbsBo.getId(), remoteEntites);
                }
            }
        }
        return returnObj;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the keys the restore methods read; membership is written only when known, so
        // otherwise a restore keeps it null.
        super.onSaveInstanceState(outState);
        Boolean isMember = mIsMember;
        if (isMember != null) {
            outState.putBoolean("instance_state1", isMember);
        }
        outState.putSerializable("instance_data", mMicrobbsBo);
        outState.putSerializable("instance_data2", (Serializable) mEntityList);
        if (mOwnerNameList != null) {
            outState.putSerializable(INSTATE_STATE_OWNER, (Serializable) mOwnerNameList);
        }
        if (mUserTrueNameList != null) {
            outState.putSerializable("instance_user_data", (Serializable) mUserTrueNameList);
        }
        mEmptyViewHelper.saveInstanceState(outState);
        mForumModuleListHelper.saveInstanceState(outState);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        // On cancel, an empty current list gets the no-data view and its refresh indicator stops;
        // a list with rows is left as it was.
        PullToRefreshBase<ListView> listView = mForumModuleListHelper.getTargetListView();
        if (mForumModuleListHelper.getCurrentListCount() < 1) {
            mEmptyViewHelper.showEmptyView(mViewPager);
            mEmptyViewHelper.setEmptyView(R.drawable.error);
            mEmptyViewHelper.setTipText(R.string.no_data_in_this_bbs);
            listView.onRefreshComplete();
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Window UI options have to be set before super.onCreate builds the window; the split
        // action bar is requested only when the brand check passes.
        if(AdapterPhoneConfig.isNeedBrand("meizuxxxx")){
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microbbs_module_main);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);

        mConfiguration = ApplicationController.getConfiguration(this);
        mMicrobbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");

        // Needs mConfiguration and mMicrobbsBo from the lines above and must run before the first
        // loadData, which reads mIsShowRemard.
        getNeedShowRemarksDialog();

        // Membership precedence: intent extra, then being the chief by user name, then saved
        // state; when none applies it stays null until onGetAsyncLoadData checks it.
        if (getIntent().hasExtra(MICROBBS_ISMEMBER)) {
            mIsMember = getIntent().getBooleanExtra(MICROBBS_ISMEMBER, false);
        } else {
            // 判断是不是当前用户
            User currentUser = LoginUserManager.getLoginUser(mConfiguration);
            if (currentUser != null && currentUser.getUserName().equals(mMicrobbsBo.getChiefName())) {
                mIsMember = true;
            }
        }
        if (savedInstanceState != null) {
            restorestanceState(savedInstanceState);
            if (mIsMember == null) {
                restoreMembernstanceState(savedInstanceState);
            }
        }
        // Image options shared by both header icons: memory and disc cache, the default icon for
        // empty or failed URLs, and RGB_565 bitmaps.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(this));
        builder.showImageOnFail(StyleUtils.getDefaultMicrobbsIconRes(this));
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mDisplayImageOptions = builder.build();
        initView();
        // The helper is created after initView because it takes the per-channel list map and the
        // pull frame built there.
        mForumModuleListHelper = new ArticleListActivityHelper(this, null, mConfiguration, mMicrobbsBo,
            userTrueNameArray, mForumModuleListCallBack);
        mForumModuleListHelper.setListViewMap(mListViewMaps);
        mForumModuleListHelper.setPtrFrame(mMemberContentLayout);
        mForumModuleListHelper.initViewType(true);
        // With saved state, non-members see the restored mEntityList through mNotesAdapter and
        // others let the helper restore its lists and tab selection, and no load starts. Without
        // it, the first load may use the cached card and shows a progress dialog.
        if (savedInstanceState != null) {
            restoreTextstanceState(savedInstanceState);
            if (mIsMember != null && !mIsMember) {
                mForumModuleListHelper.getTargetListView().setAdapter(mNotesAdapter);
                mNotesAdapter.notifyDataSetChanged();
            } else {
                mEmptyViewHelper.restoreInstanceState(savedInstanceState);
                mForumModuleListHelper.restoreInstanceState(savedInstanceState);
                if (mForumModuleListHelper.getCurrentViewType() != null) {
                    mTopTabGroupView.setSelection(mForumModuleListHelper.getCurrentViewType());
                }
            }
            updateEmptyView(false);
        } else {
            // 隐藏无数据视图
            mEmptyViewHelper.hideEmptyView(mViewPager);
            loadData(false, true);
        }
        updateModeratorView(mMicrobbsBo);
        updateMemberStatus();
        onNightModeChanged();
        mUpbarView.setVisibility(View.GONE);
        loadAdvertisement();
        // Registered last and paired with the unregister in onDestroy; posted Bundle events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }



    /**
     * 顶部广告商
     */
    private void loadAdvertisement() {
        // Requests ads for this board and uses only the first banner; any error while building it
        // is caught and printed so the page carries on. The type id 10030102 is passed both to the
        // request and to the banner manager.
        if (mMicrobbsBo != null) {
            new LoadCyAdvertisementTask(this, new CyAdvertisementCallBack() {

                @Override
                public void onAdLoaded(List<CYAdvertisement> bannerADList, int[] typeIds) {
                    if (bannerADList != null && bannerADList.size() > 0) {
                        CYAdvertisement cyAdvertisement = bannerADList.get(0);
                        try {
                            adBannerContainer.removeAllViews();
                            if (cyAdvertisement != null) {
                                CyAdvertisementManager bannerADManager = new CyAdvertisementManager(
                                        MicroBBSActivity.this,
                                    adBannerContainer, (ConfigurationEx) mConfiguration,
                                    cyAdvertisement,  10030102);
                                if (mMicrobbsBo != null) {
                                    bannerADManager.setCategoryId(String.valueOf(mMicrobbsBo.getId()));
                                }
                                bannerADManager.loadAd();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, mMicrobbsBo.getId(), new int[] { 10030102 }).execute(new Context[0]);
        }
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_common, this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The post icon follows the current theme, and updateMemberStatus runs again because the
        // menu did not exist on earlier calls.
        getMenuInflater().inflate(R.menu.microbbs_menu, menu);
        mPostItem = menu.findItem(R.id.action_bar_menu_post);
        if (mPostItem != null) {
            mPostItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.forum_list_post));
        }

        boolean result = super.onCreateOptionsMenu(menu);
        updateMemberStatus();
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Closes the overflow menu first; home then finishes the screen and the post item goes
        // through goMicrobbsPost with its membership and login checks.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.action_bar_menu_post:
            showTitle();
            goMicrobbsPost();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        mViewPager.unregisterPagerScrollListener(mViewPagerOnScrollListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private final ArticleListActivityHelper.ForumModuleListCallBack mForumModuleListCallBack = new ArticleListActivityHelper.ForumModuleListCallBack() {
        @Override
        public void onBeforeLoadData() {

        }

        @Override
        public void onAfterLoadData(TaskData taskData, ClientRecvObject clientRecvObject) {
            // The empty-versus-error handling of TASK_TYPE_LOAD matches
            // onGetAsyncLoadDataCompleted.
            if (taskData.getType() == TASK_TYPE_LOAD) {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    updateEmptyView(false);
                } else {
                    String msg = clientRecvObject == null ? null : clientRecvObject.getMessage();
                    if (!"本版暂未提供精华帖子，请返回阅读".equals(msg) && !"本版暂未无帖子，请返回阅读".equals(msg)) {
                        updateEmptyView(true);
                    } else {
                        updateEmptyView(false);
                    }
                }
            }
        }
    };

    private void loadData(boolean isRefresh, boolean showProgressDlg) {
        // Starts a TASK_TYPE_LOAD task with no object data, so onGetAsyncLoadData skips join and
        // quit; isRefresh false lets it use the cached card, and showProgressDlg chooses between a
        // loading dialog and none.
        TaskData taskData = new TaskData(TASK_TYPE_LOAD, null, isRefresh);
        final LoadDataAsyncTask task;
        task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData,
            showProgressDlg ? getString(R.string.loading) : null);
        task.execute();
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies theme colours to each tab list, header text and divider; members let the
        // helper recolour its lists, while non-members get the owner rows recoloured and the notes
        // adapter redrawn. onCreate also calls it for the first colouring.
        mUpbarView.onNightModeChanged();
        mTopTabGroupView.setOnNightModeChanged();
        applyThemeWithConfigArg();
        if (mPullViewList != null) {
            for (View pullLv : mPullViewList) {
                PullToRefreshListView pul = (PullToRefreshListView) pullLv;
                EntityListView.initList(pul.getRefreshableView());
                EntityListView.changeDivider(pul.getRefreshableView());
                pul.getRefreshableView().setDivider(null);
                pul.setNightModeChanged();
            }
            mForumModuleListHelper.notifyDatasetChanged();
        }
        findViewById(R.id.divider).setBackgroundResource(StyleUtils.getListDivRes(this));
        int mainColorRes = getResources().getColor(StyleUtils.getMainColorRes(this));
        int readedColorRes = getResources().getColor(StyleUtils.getIsReadedColorRes(this));
        mMemberNumber.setTextColor(readedColorRes);
        mTopicsTv.setTextColor(readedColorRes);
        mDesc.setTextColor(mainColorRes);
        mIntroduceTv.setTextColor(mainColorRes);
        mRecommendTv.setTextColor(mainColorRes);
        mOwnerTv.setTextColor(mainColorRes);
        mJoinMicroBBS.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.bg_microbbs_join_btn_night,
            R.drawable.btn_blue_corners_selector));
        int divColorRes = StyleUtils.getListDivRes(this);
        if (mIsMember != null && mIsMember) {
            mForumModuleListHelper.changeNightModeChange();
        } else {
            mLineAboveOwner.setBackgroundResource(divColorRes);
            mLineUnderOwner.setBackgroundResource(divColorRes);
            mDescriptionLine.setBackgroundResource(divColorRes);
            mRecommendTv.setTextColor(mainColorRes);
            if (mNotesAdapter != null) {
                mNotesAdapter.notifyDataSetChanged();
            }
        }
        mDefaultHeaderMemberNum.setTextColor(readedColorRes);
        mDefaultHeaderNoteNum.setTextColor(readedColorRes);
        mNotMemberContentLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mMemberContentLayout.setBackgroundColor(
            StyleUtils.getColor(this, R.color.upbarview_night_bg, R.color.white));
        setPtrHeaderTextColor(((PtrClassicFrameLayout) mMemberContentLayout).getHeader(), mainColorRes);
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (mPostItem != null) {
            mPostItem
                .setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.forum_list_post));
        }
        onNightModeChangedCoverView();
    }

    /**
     * EventBus delivers posted Bundle events to this method on the main thread by its name; any
     * such event reloads with refresh and a progress dialog.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Bundle bundle) {
        loadData(true, true);
    }

    @Override
    public void onUpbarButtonClick(View viewBtn, int buttonType, String data) {
        // Button type 2 is the post button; the right button opens board info and the left one
        // closes the screen.
        if (buttonType == TOPBUTTONINDEX_RIGHTBUTTON) {
            goMicrobbsInfo();
        } else if (buttonType == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        } else if (buttonType == 2) {
            goMicrobbsPost();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // While the join button is visible, a moderator tap opens that user's profile, skipping
        // the three_points placeholder; otherwise any tap opens the board info.
        if (mJoinMicroBBS.getVisibility() == View.VISIBLE) {
            ModuleManager entity = (ModuleManager) mOwnerNameList.get(position);
            if ("three_points".equals(entity.getUserName())) {
                return;
            }
            if (entity != null) {
                User user = new User();
                user.setLoginId(entity.getUserId());
                user.setUserName(entity.getUserName());
                ActivityBuilder.showMyProfileActivity(this, user);
            }
        } else {
            goMicrobbsInfo();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private float dp2pix(int dp) {
        // Converts dp to pixels with a half-pixel offset kept as a float, for example 4 dp at
        // density 2.0 gives 8.5.
        float scale = this.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


    /**
     * Gives the texts of the pull-to-refresh header the theme's main colour (the served ultra-ptr
     * has no night-mode method on PtrClassicFrameLayout).
     */
    private static void setPtrHeaderTextColor(android.view.View view, int color) {
        // Walks the header view tree depth first and colours each TextView it finds.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setPtrHeaderTextColor(group.getChildAt(i), color);
            }
        }
    }
}
