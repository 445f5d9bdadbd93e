package cn.ralvonex.light.forum.detail;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.ui.NoteGuardActivity;
import cn.ralvonex.light.ui.WebViewActivity;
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
 * 帖子详情页<br>
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase
    implements NoteControlCallback, AdapterView.OnItemClickListener,
    EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
    NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver,
    RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse,
    CyAdDspCallBack, CyAdvertisementCallBack {

  private MenuItem mShareItem;
  private MenuItem mMoreItem;
  private MenuItem mAllItem;
  private View mNoteHeaderView; //头部
  private NoteListView listView; //列表控件
  private View mEmptyView;
  private TextView mTextEmpty;
  private TextView mImageTip;
  private LinearLayout mFooterContainer;
  private RelativeLayout mBannerLiveContainer;
  private RelativeLayout mRoot;
  private TextView mChooseEndDateTv;
  private TextView mChooseStartDateTv;
  private TextView mClickedCountView;
  private TextView mReplyCountView;
  private TextView mPageNOView;
  private TextView mPage;
  private TextView mToast;
  private TextView[] mTextTags;
  private View mSplitLine;
  private EditText mDehydrationSearchKeyTv;
  private ClipboardManager mClipboardManager;
  private ForumNote mDetailEntity;

  boolean isFirstEntry;
  private NoteReplyInputBar mInputBar;
  private ArticleDetailActivityHelper mNoteContentActivityHelper;

  private ArticleReplyHelper mNoteReplyHelper;

  private NoteContentListAdapterBase mNoteContentListAdapter;
  private NoteContentController mNoteControl;

  // Passed on when opening the hidden-content screen.
  private int mFoldCount = 0;
  private AudioLocalManager mNoteListAudioLocalManager;

  /**
   * 嵌套隐藏的头部
   */
  private View mNoteHideHeaderView;

  private boolean mIsAdBannerShowed = false;
  private boolean mIsQA;

  /**
   * 打赏
   */
  private TextView mTxtReward;

  private AnimationUtils mAnimationUtils;
  private MenuAdapter mMenuAdapter = null;

  private ItemPowerList mItemPowers;

  private boolean mIsAuthor = false;
  private boolean mIsFromCommentRemind = false;
  // Starting at -1 makes the first onScroll always report a new position, because pos is never
  // negative.
  private int mLastScrollPosition = -1;
  private boolean mLastItemVisible = false;

  @Override
  public void onNightModeChanged() {
    super.onNightModeChanged();
    EntityListView.initList(listView, StyleUtils.getColorOnMode(listView.getContext(), R.color.white), false);
    if (mIsHideNoteContent) {
      mNoteHideHeaderView.setBackgroundColor(StyleUtils.getColor(this, R.color.color_1c1c1c, R.color.color_efefef));
    }

    mNoteHeaderView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
    mNoteHeaderView.findViewById(R.id.dehydration_header_panel)
        .setBackgroundColor(StyleUtils.getDehydrationSearchBgColor(this, R.color.application_bg));
    mNoteHeaderView.findViewById(R.id.divider0).setBackgroundResource(StyleUtils.getListDivRes(this));

    mNoteHeaderView.findViewById(R.id.divider1).setBackgroundResource(StyleUtils.getListDivRes(this));
    mNoteHeaderView.findViewById(R.id.divider2).setBackgroundResource(StyleUtils.getListDivRes(this));

    mDehydrationSearchKeyTv.setBackgroundResource(
        StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
    mDehydrationSearchKeyTv.setTextColor(getResources().getColor(
        StyleUtils.getColorOrDrawable(this, R.color.template_22_subtitle_textcolor, R.color.content_black)));

    mChooseStartDateTv.setBackgroundResource(
        StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
    mChooseEndDateTv.setBackgroundResource(
        StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));

    mSplitLine.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(this));

    setNoteTitleColor();
    updateChannelEnabled();
    setNoteOthersColor(mClickedCountView);
    setNoteOthersColor(mReplyCountView);
    setNoteOthersColor(mPageNOView);

    mPage.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
    mToast.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));

    if (mNoteControl != null) {
      mNoteControl.updateContentList(true);
    }

    // 强制修改inputbar的夜间模式
    mInputBar.onNightModeChanged(this);
    mEmptyView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
    mTextEmpty.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
    mImageTip.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
    View divider = mFooterContainer.findViewById(R.id.divider);
    if (divider != null) {
      divider.setBackgroundResource(StyleUtils.getListDivRes(this));
    }

    mBannerLiveContainer.setBackgroundResource(StyleUtils.getLiveStatusBannerBgRes(this));

    // Tags are recoloured for the new mode but always left hidden here.
    for (TextView tv : mTextTags) {
      tv.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_555555, R.color.color_aaaaaa));
      tv.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_1f1f1f, R.color.color_f7f7f7));
      tv.setVisibility(View.GONE);
    }
    // The menu items stay null until the options menu has been created.
    if (mShareItem != null && mMoreItem != null) {
      mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
      mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
    }
    buildPopMenu();
    onNightModeChangedCoverView();
  }

  @Override
  public void onOptionSettingChanged(int which) {
    super.onOptionSettingChanged(which);
    // Options 0 and 9 both redraw the content and mark a font change on the concrete adapter.
    // Option 12 re-reads the filter setting before refreshing.
    switch (which) {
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
        if (mNoteControl == null) {
          return;
        }
        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        mNoteControl.setFilterNote(config.isFilterNote());
        mNoteControl.refreshNote(false);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.note_menu_refresh:
        // The step index is reset before refreshing, so the refresh starts from its initial step.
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
      case R.id.note_menu_all:
        // "All" leaves dehydration search mode and clears its parameters and selections. The
        // dehydrated list is reloaded only for a locally confirmed VIP.
        mNoteControl.setIsSearchDehydration(false);
        mAllItem.setVisible(false);
        clearSearchParams();
        resetSelectStocks();
        if (VipUtils.checkVipUserLocal(this)) {
          mNoteControl.refreshDehydrationNote(true);
        }
        return true;
      case R.id.note_menu_fa_hongbao:
        String url;
        // Tribe and laiba notes use merId=groups with merMark "noteId-categoryId". Other notes use
        // merId=bbs with the reversed order "categoryId-noteId". For note 345 in category 12 that
        // gives "345-12" versus "12-345".
        if (mIsSeretMicrobbs || mIsLaibaChannel) {
          url = String.format(
              "http://redpacket.example/hongbao/m/redirect.do?action=redpacket_create&merId=groups&merMark=%1$s&f=a&platform=android&bindLink=client:close",
              mDetailEntity.getNoteId() + "-" + mDetailEntity.getCategoryId());
          UserEventStatistics.stateNoteEvent(this, R.string.stat_fahongbao_buluo);
        } else {
          url = String.format(
              "http://redpacket.example/hongbao/m/redirect.do?action=redpacket_create&merId=bbs&merMark=%1$s&f=a&platform=android&bindLink=client:close",
              mDetailEntity.getCategoryId() + "-" + mDetailEntity.getNoteId());
          UserEventStatistics.stateNoteEvent(this, R.string.stat_fahongbao);
        }
        // Posting a red packet needs a login. Otherwise the login screen opens with request code
        // 2.
        if (LoginUserManager.isLogined(getConfiguration())) {
          ActivityBuilder.showWebActivity(this, url, WebViewActivity.WebViewEnum.RALVONEX);
        } else {
          ActivityBuilder.showLoginActivity(this, 2);
        }
        return true;
      case R.id.note_menu_report:
        // 如果网络断开
        if (!ContextUtils.checkNetworkConnection(this)) {
          ContextUtils.showToast(this, R.string.noconnectionremind);
        } else {
          // Reporting always targets the first adapter item, cast to NoteContent.
          NoteContent noteContent = (NoteContent) mNoteContentListAdapter.getItem(0);
          mNoteContentActivityHelper.onReportClicked(mNoteControl.getForumNotePageList(), noteContent);
        }
        return true;
      // These three cases break instead of returning true, so after the action they still reach
      // super.onOptionsItemSelected below.
      case R.id.note_menu_m_value:
        valueNote();
        break;
      case R.id.note_menu_m_move:
        moveNote();
        break;
      case R.id.note_menu_m_close:
        closeNote();
        break;
      case R.id.note_menu_guard_manage:
        Intent intent = new Intent(this, NoteGuardActivity.class);
        intent.putExtra("ITEMID", mDetailEntity.getCategoryId());
        intent.putExtra("ARTICLEID", mDetailEntity.getNoteId());
        /* 是否为作者 */
        intent.putExtra("ISAUTHOR", mIsAuthor);
        String author = mNoteControl.getForumNotePageList().getAuthor();
        intent.putExtra("AUTHORNAME", author);
        String noteUrl = mNoteControl.getForumNotePageList().getUrl();
        intent.putExtra("NOTRURL", noteUrl);
        String noteTitle = mNoteControl.getForumNotePageList().getTitle();
        intent.putExtra("NOTRTITLE", noteTitle);
        startActivity(intent);
        return true;
      case R.id.note_menu_hidepost:
        hideNote();
        return true;
      case R.id.note_menu_hide_content:
        ActivityBuilder.showHideNoteContentActivity(this, mDetailEntity, mFoldCount);
        return true;
      case R.id.main_menu_more:
        showPopMenu();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Reached only by the value, move and close cases.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with the registration in onResume, so clipboard changes are watched only while the
    // page is in the foreground.
    if (null != mClipboardManager) {
      mClipboardManager.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
    }
    mInputBar.removeCoverView();
  }

  @Override
  protected void onReadyToFinish() {
    // The reply helper is closed before the base class finishes the activity.
    mNoteReplyHelper.close();
    super.onReadyToFinish();
  }

  @Override
  protected void onRefresh() {
    // 如果网络断开
    if (!ContextUtils.checkNetworkConnection(this)) {
      ContextUtils.showToast(this, R.string.noconnectionremind);
    } else {
      mEmptyView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      mEmptyView.setVisibility(View.GONE);
      if (mNoteControl != null) {
        mNoteControl.refreshNote(true);
      }
    }
  }

  @Override
  public void onRefreshFinish(NoteContentList pageList, int pageMove, int inputState, int index) {
    gotoLive(pageList);
    String subItem = pageList.getSubItem();
    // The subitem "问答" switches the page, reply helper, input bar and adapter into Q&A mode. Any
    // other subitem switches all of them back.
    if ("问答".equals(subItem)) {
      mIsFromWenda = true;
      mNoteReplyHelper.setFromWenDa(true);
      mInputBar.setHint(R.string.answer_owner);
      mInputBar.setIsQuizAnswer(true);
      mIsQA = true;
      // 第一次进入并且没有悬赏弹出悬赏tip框
      if (!mNoteControl.getForumNotePageList().isReward()) {
        RewardStateDialog dialog = new RewardStateDialog(this);
        MaskHelper.checkFirstVisitAndShowDialog(this, mConfiguration, "first_dialog_reward", dialog, false,
            null);
      }
    } else {
      mIsFromWenda = false;
      mNoteReplyHelper.setFromWenDa(false);
      mInputBar.setIsQuizAnswer(false);
      mIsQA = false;
    }
    if (mNoteContentListAdapter instanceof NoteContentListAdapter) {
      ((NoteContentListAdapter) mNoteContentListAdapter).setFromWenDa(mIsQA);
    }

    String noteTitle = pageList.getTitle();
    String title;
    // An empty title falls back to the original title.
    if (TextUtils.isEmpty(noteTitle)) {
      title = pageList.getOriginTitle();
    } else {
      title = noteTitle;
    }
    String grade = pageList.getGrade();
    String itemName = pageList.getCategoryName();
    if (mDetailEntity != null && !TextUtils.isEmpty(itemName)) {
      mDetailEntity.setCategoryName(itemName);
    }
    // 有临时名称时显示临时名称
    if (null != mDetailEntity && !TextUtils.isEmpty(mDetailEntity.getTempName())) {
      itemName = mDetailEntity.getTempName();
    }

    int clickCount = pageList.getClickcount();
    int replyCount = pageList.getReplycount();
    String subItemName = pageList.getSubItem();
    String type = pageList.getNoteType();

    if (mDetailEntity != null) {
      if (title != null) {
        mDetailEntity.setTitle(title);
      }
      mDetailEntity.setSubItem(pageList.getSubItem());
      mDetailEntity.setAllowReply(pageList.isAllowReply());
      mDetailEntity.setGrade(pageList.getGrade());
    }
    long currentTime = System.currentTimeMillis();
    long rewardTime = pageList.getRewardTime();
    // Rewarding only when the reward flag is set, the reward state is 1 and the current time is
    // still before rewardTime. rewardTime is compared directly with System.currentTimeMillis(), so
    // it must be in epoch milliseconds.
    boolean isRewarding = pageList.isReward() && pageList.getRewardState() == 1 && currentTime < rewardTime;
    updateHeaderAndFooter(grade, itemName, title, clickCount, replyCount, pageMove, inputState, true, subItemName,
        type, isRewarding);
    // 底部按钮状态
    bottomBtnStatus();
    // An index of -1 leaves the list where it is. A positive index in range jumps to position
    // index + 1 and keeps the first child's top offset, so the view does not jump vertically. An
    // index of 0 rebinds the adapter and goes back to the top.
    if (index != -1) {
      if (index > 0) {
        if (index < listView.getCount()) {
          listView.invalidate();
          View v = listView.getChildAt(0);
          // With no child views laid out, the offset falls back to 0.
          int y = (v == null) ? 0 : v.getTop();
          listView.setSelectionFromTop(index + 1, y);
        }
      } else {
        listView.setAdapter(mNoteContentListAdapter);
        listView.setSelection(0);
      }
    }
    checkNullNoteItems(); // 检查空楼

    updateNoteIsLaiBa();

    // 来自评论提醒
    if (mIsFromCommentRemind) {
      Object object = this.mNoteContentListAdapter.getItem(index);
      if (object instanceof NoteContent) {
        NoteContent noteContent = (NoteContent) object;
        mNoteContentActivityHelper.onReplyClicked(false, mNoteControl.getForumNotePageList(), noteContent);
        mIsFromCommentRemind = false;
      }
    }
    // The VIP entry is inserted only on the first entry at selected index 1, for a non-VIP user,
    // outside secret microbbs and laiba notes.
    if (getSelectedIndex() == 1 && !VipUtils.checkVipUserLocal(this) && isFirstEntry && !mIsSeretMicrobbs && !mIsLaibaChannel) {
      ((NoteContentListAdapter) mNoteContentListAdapter).insertVip(new VipInfoBo(), true);
    }
    int isAnchor = pageList.getIsAnchor();
    int authorId = pageList.getAuthorId();
    loadBannerLive(isAnchor, authorId);
    if (mDetailEntity != null) {
      mDetailEntity.setAuthorId(authorId);
      mDetailEntity.setComposetime(pageList.getComposeTime());
    }
    User user = LoginUserManager.getLoginUser(getConfiguration());
    // Only the author keeps the reward text. With no logged-in user its visibility is left
    // unchanged.
    if (user != null && mDetailEntity.getAuthorId() != user.getLoginId()) {
      mTxtReward.setVisibility(View.GONE);
    }
    // In Q&A the author cannot send an answer. In a 连载 note only the author can send.
    if (mIsFromWenda && user != null && mDetailEntity.getAuthorId() == user.getLoginId()) {
      mInputBar.hideSendButton();
    }
    if ("连载".equals(mDetailEntity.getNoteType()) && user != null && mDetailEntity.getAuthorId() != user.getLoginId()) {
      mInputBar.hideSendButton();
    }

    buildPopMenu();
    // The banner ad loads once per activity instance, on the first finished refresh.
    if (!mIsAdBannerShowed) {
      loadBannerAd();
      mIsAdBannerShowed = true;
    }
    // Feed ads load only when pageMove is 1 and the list is not limited to the owner's posts.
    if (pageMove == 1) {
      if (!mNoteControl.isShowOwnerOnly()) {//不是只看楼主
        loadFeedAd(pageList);
      }
    }

    // Item powers are refreshed before the menu adapter is notified, so the menu reflects the new
    // permissions.
    mItemPowers = mNoteControl.getItemPowers();
    mMenuAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onRequestInput() {
    mInputBar.requestFocus();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mClipboardManager != null) {
      mClipboardManager.addPrimaryClipChangedListener(mPrimaryClipChangedListener);
    }
    // 保存浏览记录
    if (mDetailEntity != null) {
      addInfoToHistory(mDetailEntity);
    }
    /* 添加打赏动态view */
    mAnimationUtils.addDashangView(mRoot);
    mAnimationUtils.addRewardNotificationView(mRoot);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Controller and reply helper state go into the bundle before the base class saves its own
    // state.
    if (mNoteControl != null) {
      mNoteControl.saveInstanceState(outState);
    }
    if (null != mNoteReplyHelper) {
      mNoteReplyHelper.saveInstanceState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // The position is one past the last visible row. For example, first 10 plus 5 visible gives
    // 15, and with 15 items in total the last item counts as visible.
    int pos = firstVisibleItem + visibleItemCount;
    // An empty list (totalItemCount 0) never counts as showing its last item.
    mLastItemVisible = (pos >= totalItemCount) && (totalItemCount > 0);
    // onScrollToNewPosition fires only when that end position changes, not on every scroll
    // callback.
    if (mLastScrollPosition != pos) {
      mLastScrollPosition = pos;
      onScrollToNewPosition(pos);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The latest scroll state is kept in the view's tag for code that reads it from the view.
    view.setTag(scrollState);
    if (scrollState == SCROLL_STATE_IDLE) {
      onScrollStoped();
    }
    // Starting a touch scroll brings back the bottom toolbar, or hides the input bar entirely
    // while note content is hidden.
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
      if (mInputBar != null) {
        if (mIsHideNoteContent) {
          mInputBar.setVisibility(View.GONE);
        } else {
          mInputBar.showNoteBottomToolbar();
        }
      }
    }
  }


  @Override
  protected void onStop() {
    // Playback in the list and in the input bar is stopped when the page is no longer visible.
    if (mNoteListAudioLocalManager != null && mNoteListAudioLocalManager.isPlaying()) {
      mNoteListAudioLocalManager.stopPlay();
    }
    if (mInputBar != null) {
      mInputBar.stopPlay();
    }
    super.onStop();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Touching the list moves focus to it before the base touch handling runs.
    if (v == listView) {
      listView.requestFocus();
    }
    return super.onTouch(v, event);
  }

  @Override
  public void onVote(int voteId) {
    super.onVote(voteId);
  }

  @Override
  protected boolean performOnTouch(View v, MotionEvent event) {
    v.requestFocus();
    return super.performOnTouch(v, event);
  }
}
