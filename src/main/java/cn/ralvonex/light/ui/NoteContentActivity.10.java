/*
 * Drives a note's content screen. It switches between reading views chosen from a navigation list:
 * a full view, an owner-only view, and a dehydration view open only to VIP users. It also recolors
 * the screen when night mode changes, handles options-menu actions, and rebuilds the header,
 * footer, input bar and menus after each load. NoteContentController does the loading and reports
 * back through onRefreshFinish, which copies title, category, author and reward data into the
 * shared ForumNote and picks the list scroll position. Navigation and menu handlers mostly just
 * ask the controller to refresh or switch mode. Flags such as mIsNoRefresh, mIsFromCommentRemind
 * and isAdBannerShowed carry state between these callbacks.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.data.UserActionForNoteDBDataManager;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.dialog.RewardStateDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

/**
 * 帖子内容页面的Activity
 */

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack,
        SinaWeiboResponse {
    /**
     * 列表视图
     */
    private NoteListView listView;

    /**
     * 列表适配器
     */
    private NoteContentListAdapterBase mNoteContentListAdapter;
    /**
     * 贴子数据管理对象
     */
    private NoteContentController mNoteControl;

    /**
     * 输入栏
     */
    private NoteReplyInputBar mInputBar;
    // These menu items may be null. onNightModeChanged sets icons only when both the share and
    // more items exist, and mAllItem is hidden whenever a non-dehydration view or the show-all
    // action is chosen.
    private MenuItem mMoreItem;
    private MenuItem mShareItem;
    private MenuItem mAllItem;

    // 列表页眉和页脚
    private LinearLayout mFooterContainer;

    // Header widgets. Count views and the bottom space panel are shown outside dehydration mode.
    // The dehydration search panel, its progress bar, date fields and key field, and divider0 are
    // shown in dehydration mode.
    private View noteHeaderView;
    private View noteHideHeaderView;
    private TextView mClickedCountView;
    private TextView mReplyCountView;
    private TextView mPageNOView;
    private TextView mTxtReward;
    private View mBottomSpacePanel;
    private View mDehydrationHeaderPanel;
    private ProgressBar mDehydrationProgressBar;
    private TextView mChooseStartdateTv;
    private TextView mChooseEnddateTv;
    private EditText mDehydrationSearchKeyTv;
    private View mDiver0View;
    private View splitLine;
    // Tag labels in the header. Night-mode changes recolor every one and also hide it.
    private TextView[] mTextTags;

    // Its background is reset on night-mode changes through StyleUtils.getLiveStatusBannerBgRes.
    private RelativeLayout mBannerLiveContainer;
    /**
     * 帖子实体对象
     */
    private ForumNote noteEntity;

    // Holds the per-note read mode. It is written to the database each time a non-dehydration view
    // is picked, except for blog, secret and channel notes.
    private UserActionForNote mUserActionForNote;

    private boolean isAuthor = false;
    // When true, the first successful refresh opens the reply flow for the item at the returned
    // position. The flag is then cleared.
    private boolean mIsFromCommentRemind = false;
    /**
     * 隐藏内容的楼
     */
    private int mFoldCount = 0;

    // Checked with the owner-only view and non-VIP status before a VIP promotion item is inserted
    // into the list.
    boolean isFirstEntry;

    // Ensures initializeAdvertisement runs only on the first finished refresh.
    private boolean isAdBannerShowed = false;

    private TextView fPage;
    private TextView fToast;

    private NoteReplyHelper mNoteReplyHelper;
    private MenuAdapter mMenuAdapter = null; // popmenu 数据
    private NoteContentActivityHelper mNoteContentActivityHelper;
    // Replaced from the controller after every finished refresh, just before the pop-menu adapter
    // is notified.
    private ItemPowerList mItemPowers;
    // Mirrors whether the last loaded note matched the answer-mode sub-item. It is passed to the
    // list adapter.
    private boolean mIsQA;
    // Set just before resetNavigationItem. The next navigation callback then only clears the flag
    // and returns true, so the reset does not reload content.
    private boolean mIsNoRefresh = false;
    private View mEmptyView;
    private TextView mTextEmpty;
    private TextView imageTip;

    private ClipboardManager mClipboardManager;

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The first callback only marks the spinner initialized and returns false, so the initial
        // selection triggers no load.
        if (!getNavigationSpinnerInitialized()) {
            setNavigationSpinnerInitialized();
            return false;
        }

        // The owner-only view (1) and the dehydration view (2) need a login. Without one, the
        // selection is reverted and the login screen opens with request code 2.
        if ((position == 2 || position == 1) && !LoginUserManager.isLogined(getConfiguration())) {
            mIsNoRefresh = true;
            resetNavigationItem();
            ActivityBuilder.showLoginActivity(NoteContentActivity.this, 2);
            return true;
        }


        if (mIsNoRefresh) {
            mIsNoRefresh = false;
            return true;
        }

        // When leaving any view other than dehydration, the controller saves its reading position.
        // When leaving dehydration, the base class's onReadyToFinish runs instead.
        if (mItemLastIndex != 2) {
            mNoteControl.saveStepIndex();
        } else {
            super.onReadyToFinish();
        }

        if (position != 2) {

            // Blog, secret and channel notes do not store a read mode. Other notes persist the
            // chosen position as their read mode for the logged-in user.
            if (!mIsBlog && !mIsSeretMicrobbs && !mIsLaibaChannel) {
                mUserActionForNote.setReadMode(position);
                UserActionForNoteDBDataManager.insertOrUpdate(this, mUserActionForNote, LoginUserManager.getLoginUser(getConfiguration()));
            }

            mResetItemSelectedIndex = position;
            // Switching to a non-dehydration view drops any dehydration search and restores the
            // normal header. Counts and the bottom space become visible, while the search panel,
            // divider0 and the show-all menu item are hidden.
            clearSearchParams();
            mNoteControl.resetDehydration();
            if (mDehydrationProgressBar.getVisibility() == View.VISIBLE) {
                mDehydrationProgressBar.setVisibility(View.GONE);
            }
            mClickedCountView.setVisibility(View.VISIBLE);
            mReplyCountView.setVisibility(View.VISIBLE);
            mDehydrationHeaderPanel.setVisibility(View.GONE);
            mBottomSpacePanel.setVisibility(View.VISIBLE);
            mDiver0View.setVisibility(View.GONE);
            mAllItem.setVisible(false);

        } else {
            // Only local VIP users get the dehydration header. For others, the switch below
            // reverts the selection and offers VIP.
            if (VipUtils.checkVipUserLocal(this)) {
                super.onReadyToFinish();
                mClickedCountView.setVisibility(View.GONE);
                mReplyCountView.setVisibility(View.GONE);
                mDehydrationHeaderPanel.setVisibility(View.VISIBLE);
                mBottomSpacePanel.setVisibility(View.GONE);
                mDiver0View.setVisibility(View.VISIBLE);
                mNoteControl.setIsDehydration(true);
            }
        }

        // Recorded before the switch, so the next call knows which view is being left.
        mItemLastIndex = position;

        switch (position) {
            case 0:
                // Position 0 turns off owner-only mode if it is on, which reloads through the
                // controller. Otherwise it only refreshes.
                if (mNoteControl.isShowOwnerOnly()) {
                    mNoteControl.changeShowOwnerOnly();
                } else {
                    mNoteControl.refreshNote(false);
                }
                break;
            case 1:
                // Position 1 is the mirror case. If owner-only mode is already on it refreshes,
                // otherwise it toggles the mode. When the list is already at its last page, footer
                // state 2 is shown.
                if (mNoteControl.isShowOwnerOnly()) {
                    mNoteControl.refreshNote(false);
                } else {
                    mNoteControl.changeShowOwnerOnly();
                    if (isPageEnd()) {
                        showFooter(2);
                    }
                }
                break;
            case 2:
                // 脱水模式仅对VIP用户开放
                if (VipUtils.checkVipUserLocal(this)) {
                    // The owner-only flag is set for dehydration before the dehydration data is
                    // read from local storage.
                    mNoteControl.setOwernOnlyBigfan();
                    loadDehydrationNoteFromLocal();
                } else {
                    mIsNoRefresh = true;
                    resetNavigationItem();
                    showOpenVipDialog();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * 切换夜间模式后重设界面颜色
     */
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // The local shadows the field only to pass the NoteListView as a plain ListView to
        // EntityListView.initList.
        ListView listView = NoteContentActivity.this.listView;
        int color = StyleUtils.getColorOnMode(listView.getContext(), R.color.white);
        EntityListView.initList(listView, color, false);
        // The hidden-content header is recolored only when the note hides content.
        if (mIsHideNoteContent) {
            noteHideHeaderView.setBackgroundColor(StyleUtils.getColor(this, R.color.color_1c1c1c, R.color.color_efefef));
        }
        noteHeaderView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        noteHeaderView.findViewById(R.id.dehydration_header_panel).setBackgroundColor(StyleUtils.getDehydrationSearchBgColor(this, R.color.application_bg));
        noteHeaderView.findViewById(R.id.divider0).setBackgroundResource(StyleUtils.getListDivRes(this));
        noteHeaderView.findViewById(R.id.divider1).setBackgroundResource(StyleUtils.getListDivRes(this));
        noteHeaderView.findViewById(R.id.divider2).setBackgroundResource(StyleUtils.getListDivRes(this));
        mDehydrationSearchKeyTv.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        mDehydrationSearchKeyTv.setTextColor(this.getResources().getColor(StyleUtils.getColorOrDrawable(this, R.color.template_22_subtitle_textcolor, R.color.content_black)));
        mChooseStartdateTv.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        mChooseEnddateTv.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        splitLine.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(this));
        setNoteTitleColor();
        updateChannelEnabled();
        setNoteOthersColor(mClickedCountView);
        setNoteOthersColor(mReplyCountView);
        setNoteOthersColor(mPageNOView);
        fPage.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        fToast.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));

        // With a non-null controller, list rows are rebuilt so item views pick up the new colors.
        if (mNoteControl != null) {
            mNoteControl.updateContentList(true);
        }
        mInputBar.onNightModeChanged(this);
        mEmptyView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mTextEmpty.setTextColor(this.getResources().getColor(StyleUtils.getMainColorRes(this)));
        imageTip.setTextColor(this.getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
        View vDivireInFooter = mFooterContainer.findViewById(R.id.divider);
        if (vDivireInFooter != null) {
            vDivireInFooter.setBackgroundResource(StyleUtils.getListDivRes(this));
        }
        mBannerLiveContainer.setBackgroundResource(StyleUtils.getLiveStatusBannerBgRes(this));
        // Every tag is recolored for the new mode and then set to GONE.
        for (int index = 0; index < mTextTags.length; index++) {
            mTextTags[index].setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_555555, R.color.color_aaaaaa));
            mTextTags[index].setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));
            mTextTags[index].setVisibility(View.GONE);
        }
        // 使用夜间模式重设menu图标
        if (mShareItem != null && mMoreItem != null) {
            mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        }

        // The pop menu is rebuilt so its entries follow the new mode.
        buildPopMenu();
        onNightModeChangedCoverView();
    }

    @Override
    public void onOptionSettingChanged(int optionSetting) {
        super.onOptionSettingChanged(optionSetting);
        // Settings 0 and 9 rebuild the list and flag a font change on the concrete adapter.
        // Setting 4 reapplies screen orientation. Setting 12 reloads the filter-note flag from
        // user configuration and refreshes.
        switch (optionSetting) {
            case 0:
            case 9:
                mNoteControl.updateContentList(true);
                if (mNoteContentListAdapter != null && mNoteContentListAdapter instanceof NoteContentListAdapter) {
                    ((NoteContentListAdapter) mNoteContentListAdapter).setIsFontChange(true);
                }
                break;
            case 4:
                mNoteContentActivityHelper.setScreenOrientation();
                break;
            case 12:
                if (mNoteControl != null) {
                    UserConfiguration userConfig = UserConfigurationUtils.getConfig(this);
                    mNoteControl.setFilterNote(userConfig.isFilterNote());
                    mNoteControl.refreshNote(false);
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_more:
                showPopMenu();
                return true;
            case R.id.note_menu_refresh:
                // 重置内容列表位置
                mNoteControl.resetStepIndex();
                UserEventStatistics.stateNoteEvent(this, item.getTitle().toString());
                onRefresh();
                return true;
            case R.id.note_menu_viewpic:
                showViewPicDialog(this);
                UserEventStatistics.stateNoteEvent(this, R.string.stat_note_menu_pic_mode);
                return true;
            case R.id.note_menu_jump_page:
                onPressJumpPage();
                UserEventStatistics.stateNoteEvent(this, R.string.stat_note_jump_page_click);
                return true;
            // The value, move and close actions use break rather than return. After running their
            // handler, they fall through to the base class's onOptionsItemSelected.
            case R.id.note_menu_m_value:
                valueNote();
                break;
            case R.id.note_menu_m_move:
                moveNote();
                break;
            case R.id.note_menu_m_close:
                closeNote();
                break;
            case R.id.note_menu_hidepost:
                hideNote();
                return true;
            case R.id.note_menu_hide_content:
                ActivityBuilder.showHideNoteContentActivity(this, noteEntity, mFoldCount);
                return true;
            case R.id.note_menu_guard_manage:
                // Opens the guard screen for this note, passing category, note id, author flag,
                // and the author, URL and title of the loaded page list.
                Intent intent = new Intent(this, NoteGuardActivity.class);
                intent.putExtra("ITEMID", noteEntity.getCategoryId());
                intent.putExtra("ARTICLEID", noteEntity.getNoteId());
                intent.putExtra("ISAUTHOR", isAuthor);
                intent.putExtra("AUTHORNAME", mNoteControl.getForumNotePageList().getAuthor());
                intent.putExtra("NOTRURL", mNoteControl.getForumNotePageList().getUrl());
                intent.putExtra("NOTRTITLE", mNoteControl.getForumNotePageList().getTitle());
                startActivity(intent);
                return true;
            case R.id.note_menu_fa_hongbao:
                String url;
                // The red-packet mark joins note id and category id with a dash. Secret and
                // channel notes put the note id first, other notes put the category id first. For
                // example, category 12 and note 345 give "345-12" or "12-345".
                if (mIsSeretMicrobbs || mIsLaibaChannel) {
                    url = String
                            .format("http://pay.example/hongbao/m/redirect.do?action=redpacket_create&merId=groups&merMark=%1$s&f=a&platform=android&bindLink=client:close",
                                    noteEntity.getNoteId() + "-" + noteEntity.getCategoryId());
                    UserEventStatistics.stateNoteEvent(this, R.string.stat_fahongbao_buluo);
                } else {
                    url = String
                            .format("http://pay.example/hongbao/m/redirect.do?action=redpacket_create&merId=bbs&merMark=%1$s&f=a&platform=android&bindLink=client:close",
                                    noteEntity.getCategoryId() + "-" + noteEntity.getNoteId());
                    UserEventStatistics.stateNoteEvent(this, R.string.stat_fahongbao);
                }
                // Building the URL needs no login, but opening it does. Without a login, the login
                // screen opens with request code 2.
                if (LoginUserManager.isLogined(getConfiguration())) {
                    ActivityBuilder.showWebActivity(this, url, WebViewActivity.WebViewEnum.RALVONEX);
                } else {
                    ActivityBuilder.showLoginActivity(this, 2);
                }
                return true;

            case R.id.note_menu_report:
                // The report uses adapter item 0, cast to NoteContent, together with the
                // controller's page list. It is sent only when a network connection exists.
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                } else {
                    NoteContent noteContent = (NoteContent) mNoteContentListAdapter.getItem(0);
                    mNoteContentActivityHelper.onReportClicked(mNoteControl.getForumNotePageList(), noteContent);
                }

                return true;

            // Leaves search dehydration. The menu item is hidden, search params and the stock
            // selection are cleared, and the full dehydration list is reloaded, but only for local
            // VIP users.
            case R.id.note_menu_all:
                mNoteControl.setIsSearchDehydration(false);
                mAllItem.setVisible(false);
                clearSearchParams();
                resetSelectStocks();
                if (VipUtils.checkVipUserLocal(this)) {
                    mNoteControl.refreshDehydrationNote(true);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 去除剪贴板变化监听器
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
        }
        mInputBar.removeCoverView();

    }

    @Override
    protected void onReadyToFinish() {

        // The reply helper is closed before the base class runs its finishing steps.
        mNoteReplyHelper.close();
        super.onReadyToFinish();
    }

    @Override
    protected void onRequestInput() {
        mInputBar.requestFocus();
    }

    @Override
    protected void onRefresh() {

        // Without a network connection it only shows a toast. The list and empty view keep their
        // state and no request is made.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        if (mNoteControl != null) {
            mNoteControl.refreshNote(true);
        }
    }

    @Override
    public void onRefreshFinish(NoteContentList result, int refreshMode,
                                int errorCode, int imgId) {

        // gotoLive gets the raw result before any other handling.
        gotoLive(result);
        // A sub-item equal to this literal switches the page into answer mode: a new hint,
        // quiz-answer input, and the QA flag. For non-reward notes the reward dialog is offered
        // through MaskHelper, keyed on first_dialog_reward. Any other sub-item clears these flags.
        if ("问答".equals(result.getSubItem())) {
            mIsFromWenda = true;
            mNoteReplyHelper.setFromWenDa(true);
            mInputBar.setHint(R.string.answer_owner);
            mInputBar.setIsQuizAnswer(true);
            mIsQA = true;
            if (!mNoteControl.getForumNotePageList().isReward()) {
                RewardStateDialog dialog = new RewardStateDialog(this);
                MaskHelper.checkFirstVisitAndShowDialog(this, mConfiguration, "first_dialog_reward", dialog, false, null);
            }
        } else {
            mIsFromWenda = false;
            mNoteReplyHelper.setFromWenDa(false);
            mInputBar.setIsQuizAnswer(false);
            mIsQA = false;
        }

        // Only the concrete NoteContentListAdapter refreshes its ads and learns the QA flag. The
        // activity's own ads are refreshed in the same branch.
        if (mNoteContentListAdapter instanceof NoteContentListAdapter) {
            NoteContentListAdapter mListAdapter = (NoteContentListAdapter) mNoteContentListAdapter;
            mListAdapter.refreshAd();
            refreshAd();
            mListAdapter.setmIsFromWenDa(mIsQA);
        }


        // 设置标题和分类信息
        String title = result.getTitle();
        // An empty title falls back to the original title. A non-empty category name is stored on
        // the note first, and then a non-empty temporary name on the note replaces it for display
        // only.
        title = TextUtils.isEmpty(title) ? result.getOriginTitle() : title;
        String grade = result.getGrade();
        String categoryName = result.getCategoryName();
        if (noteEntity != null && !TextUtils.isEmpty(categoryName)) {
            noteEntity.setCategoryName(categoryName);
        }

        categoryName = noteEntity != null && !TextUtils.isEmpty(noteEntity.getTempName()) ? noteEntity.getTempName() : categoryName;
        int clickedCount = result.getClickcount();
        int replyCount = result.getReplycount();
        String subItem = result.getSubItem();
        String noteType = result.getNoteType();

        // 保存标题等帖子信息
        if (this.noteEntity != null) {
            // The entity's title is updated only when non-null, while sub-item, reply permission
            // and grade are always copied.
            if (title != null) {
                noteEntity.setTitle(title);
            }
            noteEntity.setSubItem(result.getSubItem());
            noteEntity.setAllowReply(result.isAllowReply());
            noteEntity.setGrade(result.getGrade());
        }

        // 悬赏进行中且未过期
        long socreRewardTime = 0;
        long nowRewardTime = 0;
        // Both times stay 0 unless the note has a reward in state 1, so the last header argument
        // is false by default. With state 1, a reward time of 2000 and a current time of 1000 give
        // 1000 < 2000, which is true. Once the clock passes the reward time, it becomes false.
        if (result.isReward()) {
            if (result.getRewardState() == 1) {
                nowRewardTime = System.currentTimeMillis();
                socreRewardTime = result.getRewardTime();
            }
        }

        updateHeaderAndFooter(grade, categoryName, title,
                clickedCount, replyCount, refreshMode,
                imgId, true, subItem, noteType, nowRewardTime < socreRewardTime);

        bottomBtnStatus();

        // errorCode acts as a list position. A value of -1 leaves the scroll alone. A positive
        // value below the row count keeps the first row's pixel offset and selects errorCode + 1:
        // errorCode 5 with a first-child top of -12 selects row 6 at -12. Zero or another negative
        // value re-sets the adapter and jumps to row 0.
        if (errorCode != -1) {
            if (errorCode > 0) {
                if (errorCode < listView.getCount()) {
                    listView.invalidate();
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    listView.setSelectionFromTop(errorCode + 1, top);
                }
            } else {
                listView.setAdapter(mNoteContentListAdapter);
                listView.setSelection(0);
            }
        }

        // 检测是否出现空记录
        checkNullNoteItems();
        updateNoteIsLaiBa();
        // Uses the same errorCode as an adapter index. The reply flow opens and the flag clears
        // only when that item is a NoteContent, so otherwise the flag stays set for the next
        // refresh.
        if (mIsFromCommentRemind) {
            Object obj = mNoteContentListAdapter.getItem(errorCode);
            if (obj != null && obj instanceof NoteContent) {
                NoteContent noteContent = (NoteContent) obj;
                if (noteContent != null) {
                    mNoteContentActivityHelper.onReplyClicked(false, mNoteControl.getForumNotePageList(), noteContent);
                }
                mIsFromCommentRemind = false;
            }
        }
        // Owner-only view, non-VIP user and first entry together insert a VIP promotion item,
        // except for secret and channel notes.
        if (getSelectedIndex() == 1 && !VipUtils.checkVipUserLocal(this) && isFirstEntry) {
            if (!mIsSeretMicrobbs && !mIsLaibaChannel) {
                VipInfoBo vipInfo = new VipInfoBo();
                ((NoteContentListAdapter) mNoteContentListAdapter).insertVip(vipInfo, true);
            }
        }

        // The live banner is loaded from the result's anchor flag and author id. The author id and
        // compose time are then stored on the note for the login checks below.
        int isAnchor = result.getIsAnchor();
        int authorId = result.getAuthorId();
        loadBannerLive(isAnchor, authorId);
        if (noteEntity != null) {
            noteEntity.setAuthorId(authorId);
            noteEntity.setComposetime(result.getComposeTime());
        }

        User user = LoginUserManager.getLoginUser(getConfiguration());
        // The reward label is hidden only when a logged-in user is not the author. With no login
        // it keeps its state.
        if (user != null && noteEntity != null && noteEntity.getAuthorId() != user.getLoginId()) {
            mTxtReward.setVisibility(View.GONE);
        }

        // The send button is hidden for the author of an answer-mode note, and for a logged-in
        // non-author of a note whose type equals the literal below.
        if (mIsFromWenda && user != null && noteEntity != null && noteEntity.getAuthorId() == user.getLoginId()) {
            mInputBar.hideSendButton();
        }

        if (noteEntity != null && "连载".equals(noteEntity.getNoteType()) && user != null && noteEntity.getAuthorId() != user.getLoginId()) {
            mInputBar.hideSendButton();
        }
        buildPopMenu();
        if (!isAdBannerShowed) {
            initializeAdvertisement();
            isAdBannerShowed = true;
        }
        // Refresh mode 1 loads ads only when owner-only mode is off.
        if (refreshMode == 1 && !mNoteControl.isShowOwnerOnly()) {
            loadAd();
        }
        // Item permissions are refreshed last so the rebuilt pop menu's adapter reflects the
        // latest load.
        mItemPowers = mNoteControl.getItemPowers();
        mMenuAdapter.notifyDataSetChanged();
    }

}
