/*
 * Base activity for screens where a user comments on an article from a followed account. onCreate
 * loads the configuration, and a subclass's onInitViews registers keyboard tracking on the bottom
 * input bar and prepares the reward views, so it must run before showRewardView. setPageData
 * copies a RalvonexAccountArticleBo into the ForumNote, NoteContent and ForumNotePageList holders
 * that the reward code then reads. onClickReward checks login and refuses self-rewards before
 * calling RewardHelper. insertRewardData applies a successful reward to the local rewarder list
 * and redraws it, and onActivityResult resumes a reward click after a login result.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewarderBo;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountArticleBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivityHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RewardViewHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.SingleChoiceListDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注公众号评论文章界面的基类
 */

public abstract class RalvonexAccountInputActivityBase extends ActionBarActivityBase implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "RalvonexAccountInputActivityBase";
    /**
     * Written only by onGlobalLayout: true while the bottom input bar sits higher than where it
     * was first laid out.
     */
    protected boolean mIsShowKeyBoard = false;
    /**
     * Set in onCreate, and used to look up the logged-in user for rewards.
     */
    protected ConfigurationEx mConfiguration = null;
    protected ForumNote noteEntity;
    protected NoteContent noteContent;
    protected ForumNotePageList mForumNotePageList;
    private LinearLayout mLayoutBottom;
    private InputMethodManager mInputMethodManager;
    private ViewStub mRewardViewStub;
    private RewardViewHelper mRewardViewHelper;
    private View mRewardLayoutView;
    /**
     * -1 means no baseline yet, and the first global layout stores the bar's bottom edge here.
     */
    private int mLayoutBottomStartBottom = -1;
    /**
     * Saved on every reward click, together with rewardEntryResId, so that a 4104 result in
     * onActivityResult can replay the same click.
     */
    private NoteContent daShangNoteContent;
    private int rewardEntryResId;

    /**
     * 初始化界面事件产生器
     */
    protected abstract INoteController getNoteController();

    /**
     * Supplied by each subclass.
     */
    protected abstract ArticleDetailActivityHelper getNoteContentActivityHelper();

    /**
     * 夜间模式
     */
    private boolean changeNightMode() {
        // 加载配置文件
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        boolean mode = !configuration.isNightMode();
        UserConfigurationUtils.saveConfig(this, "nightmode", String.valueOf(mode));
        EventHandlerManager.getInstance().notifyNightModeChanged();
        return mode;
    }

    /**
     * 文字大小
     */
    private void onClickFont() {
        // 加载配置文件
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);

        final ListOption fontListOption = new ListOption("notefontsize", 3);
        fontListOption.setListEntries(getResources().getStringArray(R.array.fontsize_preference));
        fontListOption.setValueEntries(getResources().getStringArray(R.array.fontsize_values_preference));
        fontListOption.setValue(String.valueOf(configuration.getFontSize()));
        int[] intarr = new int[fontListOption.getValueEntries().length];
        for (int i = 0; i < fontListOption.getValueEntries().length; i++) {
            intarr[i] = Integer.parseInt(fontListOption.getValueEntries()[i]);
        }

        SingleChoiceListDialog listDialog = new SingleChoiceListDialog(this);
        listDialog.setTitle(R.string.notefontsize);
        final OnDialogItemClickListener listener = new OnDialogItemClickListener() {

            @Override
            public void onItemClickListener(int intValue) {

                selectFont(intValue);
            }
        };
        listDialog.setListEntries(fontListOption.getListEntries(), intarr, fontListOption.getListNameIndex(), listener);
        listDialog.show();
    }

    private void selectFont(int font) {
        String[] valueEntries = getResources().getStringArray(R.array.fontsize_values_preference);
        UserConfiguration configuration = UserConfigurationUtils.getConfig(this);
        configuration.getFontSize();
        int value = Integer.parseInt(valueEntries[font % valueEntries.length]);
        configuration.setFontSize(value);
        UserConfigurationUtils.saveConfig(this, "notefontsize", String.valueOf(value));
        EventHandlerManager.getInstance().notifyOptionSettingChanged(0);
    }

    /**
     * 获取用户配置信息
     */
    protected ConfigurationEx getConfiguration() {
        return mConfiguration;
    }

    @Override
    protected void initActionBar() {
        // Removes the title and turns on the up arrow after the parent's setup.
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
    }

    /**
     * 保存打赏活动数据，UI层使用
     */
    protected void insertRewardData() {
        // Updates the local list after a reward succeeds. The total always goes up by one, but the
        // user is appended only if not already listed. For example, with a total of 5 and donor
        // ids [7, 9], login id 9 gives a total of 6 with no redraw, while login id 3 appends the
        // user and calls showRewardView. The code expects a logged-in user.
        if (mForumNotePageList == null) {
            return;
        }
        RewarderList rewarderList = mForumNotePageList.getRewarderList();
        if (rewarderList == null) {
            rewarderList = new RewarderList();
        }
        // The total is counted before the duplicate check, so it also grows when the user is
        // already in the list.
        rewarderList.setTotal(rewarderList.getTotal() + 1);
        User user = LoginUserManager.getLoginUser(mConfiguration);
        int userId = user.getLoginId();
        List<Entity> list = rewarderList.getList();
        boolean isExit = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((RewarderBo) list.get(i)).getDoUserId() == userId) {
                    isExit = true;
                    break;
                }
            }
        } else {
            list = new ArrayList<>();
        }

        // Only a newly appended user causes the list to be stored back and the view redrawn.
        if (!isExit) {
            RewarderBo rewarderBo = new RewarderBo();
            rewarderBo.setDoUserId(userId);
            rewarderBo.setDoUserName(user.getUserName());
            list.add(rewarderBo);
            rewarderList.setList(list);
            mForumNotePageList.setRewarderList(rewarderList);
            showRewardView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4105:
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_activate);
                    break;
                case 4104:
                    // Repeats the reward with the content and entry id stored by the earlier
                    // click, and then records the login statistic.
                    onClickReward(daShangNoteContent, rewardEntryResId);
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_login);
                    break;
            }
        }
    }

    public void onClickReward(NoteContent noteContent) {
        // Entry 0 means no entry statistic resource.
        onClickReward(noteContent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched here, and onInitViews looks up the views later.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mConfiguration = ApplicationController.getConfiguration(this);
    }

    @Override
    public void onGlobalLayout() {
        // Detects the soft keyboard from the bar's position. This assumes the first layout happens
        // with the keyboard hidden. For example, a baseline of 1800 px with the bar pushed to 1100
        // gives true, and a return to 1800 gives false.
        if (mLayoutBottom != null) {
            if (mLayoutBottomStartBottom == -1) {
                mLayoutBottomStartBottom = mLayoutBottom.getBottom();
            }
            mIsShowKeyBoard = mLayoutBottom.getBottom() < mLayoutBottomStartBottom;
        }
    }

    /**
     * Subclasses call this after setting their layout. Without it, mLayoutBottom is never tracked
     * and mRewardViewHelper stays null for showRewardView.
     */
    protected void onInitViews(Bundle savedInstanceState) {
        mLayoutBottom = (LinearLayout) findViewById(R.id.bottom_input);
        if (mLayoutBottom != null) {
            // The listener stays registered until a reward call succeeds in onClickReward.
            mLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        //初始化打赏页面
        mRewardViewStub = (ViewStub) findViewById(R.id.reward_viewstub);
        mRewardViewHelper = new RewardViewHelper(this);
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
    }

    /**
     * 请求输入内容
     */
    protected void onRequestInput() {

    }

    /**
     * 由显示内容对象，初始化界面数据对象
     *
     * @param refEntity 显示内容对象
     */
    protected void setPageData(Entity refEntity) {

        // Holders are created only once, so repeated calls fill the same objects. Only a
        // RalvonexAccountArticleBo copies any fields.
        if (mForumNotePageList == null) {
            mForumNotePageList = new ForumNotePageList();
        }
        if (noteEntity == null) {
            noteEntity = new ForumNote();
        }
        if (noteContent == null) {
            noteContent = new NoteContent();
        }
        // For any other entity type, the holders keep their earlier or empty values.
        if (refEntity instanceof RalvonexAccountArticleBo) {
            RalvonexAccountArticleBo mRalvonexAccountArticleBo = (RalvonexAccountArticleBo) refEntity;

            noteEntity.setCategoryId(mRalvonexAccountArticleBo.getCategoryId());
            noteEntity.setNoteId(mRalvonexAccountArticleBo.getNoteId());
            noteEntity.setTitle(mRalvonexAccountArticleBo.getTitle());

            mForumNotePageList.setAuthor(mRalvonexAccountArticleBo.getCreateUser());
            mForumNotePageList.setAuthorId(mRalvonexAccountArticleBo.getCreateUserId());
            mForumNotePageList.setCategoryId(mRalvonexAccountArticleBo.getCategoryId());
            mForumNotePageList.setTitle(mRalvonexAccountArticleBo.getTitle());
            mForumNotePageList.setNoteId(mRalvonexAccountArticleBo.getNoteId());
            RewarderList rewarderList = mRalvonexAccountArticleBo.getRewarderList();
            // A null list keeps whatever list the page already had, including one built by
            // insertRewardData.
            if (rewarderList != null) {
                mForumNotePageList.setRewarderList(rewarderList);
            }
            // The author id set here is what onClickReward compares with the login id to block
            // self-rewards.
            noteContent.setAuthor(mRalvonexAccountArticleBo.getCreateUser());
            noteContent.setAuthorId(mRalvonexAccountArticleBo.getCreateUserId());

        }
    }

    /**
     * 显示打赏布局
     */
    protected void showRewardView() {
        // Passes in the previously inflated view and keeps the return value, so the stub and view
        // can be reused on later redraws.
        mRewardLayoutView = mRewardViewHelper.fillReward(mForumNotePageList, mRewardViewStub, mRewardLayoutView);
        Button rewardView = (Button) findViewById(R.id.main_note_reward_btn);
        if (rewardView != null) {
            rewardView.setVisibility(View.VISIBLE);
            // The tag carries the current noteContent to the click handler, which reads it back.
            rewardView.setTag(noteContent);
            rewardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEventStatistics.stateRalvonexAccountEvent(RalvonexAccountInputActivityBase.this, R.string.stat_ralvonex_account_reward_article);
                    onClickReward((NoteContent) view.getTag(), R.string.stat_reward_entry_rewardranklist);
                }
            });
        }
        TextView rewardNoteTip = (TextView) findViewById(R.id.reward_note_tip);
        if (rewardNoteTip != null) {
            // The tip is shown only when fillReward returned no reward layout.
            if (mRewardLayoutView == null) {
                rewardNoteTip.setVisibility(View.VISIBLE);
            } else {
                rewardNoteTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击打赏按钮
     */
    public void onClickReward(NoteContent noteContent, int entry) {
        // Stored before the login check so the reward can resume after the login result.
        daShangNoteContent = noteContent;
        rewardEntryResId = entry;
        // 判断是否已经登录
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // Logged-out users are sent to login, and the reward continues from onActivityResult.
        if (loginUser == null) { //没有处于登录状态
            ActivityBuilder.showLoginActivityForResultOnRewardClick(this);
            RewardHelper.statRewardOperation(this, R.string.stat_reward_event_login);
            return;
        }
        int userId = loginUser.getLoginId();
        String userName = loginUser.getUserName();
        Entity refEntity = getReferEntity();

        // These stay at 0 and "" when the referred entity is not an article.
        int itemUserId = 0;
        String itemuserName = "";
        if (refEntity != null && refEntity instanceof RalvonexAccountArticleBo) {
            RalvonexAccountArticleBo item = (RalvonexAccountArticleBo) refEntity;
            itemUserId = item.getCreateUserId();
            itemuserName = item.getCreateUser();
        }
        if (noteContent != null) {
            // An author id of 0 is treated as unknown, so names are compared instead. For example,
            // author id 0 and an article creator with the same name as the user is refused.
            if (noteContent.getAuthorId() == 0) {
                if (userName.equals(itemuserName)) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            } else {
                if (userId == noteContent.getAuthorId()) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            }
        } else {
            // 自己不能打赏自己
            if (itemUserId == 0 && userName.equals(itemuserName) ||
                    (userId == itemUserId)) {
                // Because && binds tighter than ||, this means a name match when the article id is
                // 0, or an id match.
                ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                return;
            }
        }
        if (mForumNotePageList != null) {
            // Records the chosen content on the page data that RewardHelper receives.
            mForumNotePageList.setDaShangNoteContent(noteContent);
        }
        /* 调用打赏接口 */
        if (RewardHelper.rewardNote(this, mForumNotePageList, entry) != null) {
            // 不再监听底部输入框的布局变化
            if (mLayoutBottom != null) {
                // Once a reward call returns non-null, keyboard tracking stops, and
                // mIsShowKeyBoard keeps its last value.
                mLayoutBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Gives the article used for the self-reward check, and it may be null.
     */
    protected abstract Entity getReferEntity();

}
