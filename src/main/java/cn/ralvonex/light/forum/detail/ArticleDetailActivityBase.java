/*
 * Runs the shared behaviour of an abstract article detail screen, which subclasses finish by
 * supplying the note controller, the helper and a refresh action. onInitViews must run before any
 * touch, menu or full-screen path, because it finds the bottom reply bar, the floating
 * exit-full-screen button and the list, and creates the handler those paths use. Full-screen mode
 * hides the bottom bar and the action bar and shows the exit button, which a delayed handler
 * message hides after 2000 ms. Font size, night mode, volume-key scrolling and full-screen state
 * are read from and written to the user configuration. Bookmarking, downloading, voting and
 * rewards go through the controller's current page list, and rewards also need a login and refuse
 * self-rewards.
 */
package cn.ralvonex.light.forum.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.RewardRankListActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.light.widget.SingleChoiceListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 文章详情Activity基类
 */
public abstract class ArticleDetailActivityBase extends ActionBarActivityBase
        implements View.OnClickListener, View.OnTouchListener, EventSimpleListener.OnOptionSettingChangedListener, MenuDialogHelper.MenuCallBackListener, ViewTreeObserver.OnGlobalLayoutListener, ActionBar.OnNavigationListener {

    /**
     * Intent extra key whose values say which screen started this activity; the value 1 marks a
     * start from the bookmark list.
     */
    public static final String KEY_SENDER_ID = "SENDER_ID";
    public static final int SENDER_ID_DEFAULT = 0;
    public static final int SENDER_ID_MARKUPLIST = 1; // 从书签列表中跳转过来的AC
    public static final String QA_STRING = "问答";
    private static final String TAG = "ContentActivityBase";
    protected boolean mIsStartedByRibao = false;
    protected boolean mIsShowKeyBoard = false;// 是否显示键盘
    protected ConfigurationEx mConfiguration = null;
    protected boolean mIsFromWenda;
    protected boolean mIsSeretMicrobbs;
    protected boolean mIsFromIssue;
    protected boolean mIsBlog;
    protected boolean mIsHideNoteContent;
    protected boolean hideNavigation;
    protected boolean mIsLaibaChannel = false;
    private LinearLayout mLayoutBottom;
    /**
     * Bottom edge of the reply bar at its first global layout; -1 means it has not been recorded
     * yet.
     */
    private int mLayoutBottomStartBottom = -1;
    private EditText mReplyContent;
    private NoteContentHandler mNoteContentHandler;
    private ImageButton ibNoFullScreen;
    private NoteListView mListView;
    private InputMethodManager mInputMethodManager;
    private NoteContent daShangNoteContent;
    private int rewardEntryResId;
    private boolean mNavigationSpinnerInitialized = false; // 导航条是否初始化
    /**
     * Both this and the reset index are set to the action bar's selected navigation item in
     * initNavigationList.
     */
    public int mItemLastIndex; // 上次选择索引
    public int mResetItemSelectedIndex; // 重置索引;

    /**
     * Reads the current night-mode flag, inverts it and saves the result as a string under
     * "nightmode" before notifying listeners, so they read the new value. Returns the new state:
     * true means night mode is now on.
     */
    private boolean changeNightMode() {
        boolean isNightMode = !((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isNightMode();
        UserConfigurationUtils.saveConfig(this, "nightmode", String.valueOf(isNightMode));
        // 获得配置结束后，立刻进行换肤
        EventHandlerManager.getInstance().notifyNightModeChanged();
        return isNightMode;
    }

    private void hideFullScreenLayout() {
        ibNoFullScreen.setVisibility(View.GONE);
    }

    /**
     * Menu and options entry point for downloading; the options path reaches it only after the
     * network check passes.
     */
    private void onClickDownload() {
        onDownload();
    }

    /**
     * Builds the font-size choices from two parallel resource arrays, one for labels and one for
     * numeric values, and preselects the entry matching the stored font size. Each value entry is
     * parsed with Integer.parseInt, so a non-numeric entry throws NumberFormatException before the
     * dialog opens. Picking a row passes its position to selectFont.
     */
    private void onClickFont() {
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        ListOption fontSize = new ListOption("notefontsize", 3);
        fontSize.setListEntries(getResources().getStringArray(R.array.fontsize_preference));
        fontSize.setValueEntries(getResources().getStringArray(R.array.fontsize_values_preference));
        fontSize.setValue(String.valueOf(config.getFontSize()));
        final int[] fontSizes = new int[fontSize.getValueEntries().length];
        for (int i = 0; i < fontSize.getValueEntries().length; i++) {
            fontSizes[i] = Integer.parseInt(fontSize.getValueEntries()[i]);
        }
        SingleChoiceListDialog dialog = new SingleChoiceListDialog(this);
        dialog.setTitle(R.string.notefontsize);
        OnDialogItemClickListener onDialogItemClickListener = new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                selectFont(position);
            }

        };
        dialog.setListEntries(fontSize.getListEntries(), fontSizes, fontSize.getListNameIndex(), onDialogItemClickListener);
        dialog.show();
    }

    private void onClickMark() {
        onMark();
    }

    /**
     * Maps the picked position to its numeric value and stores it both in the config object and in
     * saved settings, then notifies listeners with option code 0. The modulo keeps the index
     * inside the array: with 5 values, a position of 7 selects index 2.
     */
    private void selectFont(int which) {
        final String[] fontSizeValues = getResources().getStringArray(R.array.fontsize_values_preference);
        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        config.getFontSize();
        int fontSizeNew = Integer.parseInt(fontSizeValues[which % fontSizeValues.length]);

        config.setFontSize(fontSizeNew);
        UserConfigurationUtils.saveConfig(this, "notefontsize", String.valueOf(fontSizeNew));
        EventHandlerManager.getInstance().notifyOptionSettingChanged(0);
    }

    /**
     * 选择书签的选项
     *
     * @param which 在对话框中所选择的序号
     */
    private void selectMarkOption(int which) {
        if (which == 0) {
            onMark();
        } else {
            onMark();
            onDownload();
        }

    }

    /**
     * With volume-key scrolling on, the volume keys are tied to the voice-call stream, otherwise
     * to the ring stream. onKeyDown consumes the volume keys in the first case, so they scroll the
     * list rather than change volume. Exceptions from setVolumeControlStream are swallowed.
     */
    private void setVolumekeyScroll() {
        boolean isVolumekeyScroll = ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isVolumekeyScroll();
        try {
            if (isVolumekeyScroll) {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            } else {
                setVolumeControlStream(AudioManager.STREAM_RING);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据全屏配置更新底部栏及退出全屏按钮的显示
     */
    protected void checkAndUpdateFullScreenButtonVisibility() {
        if (UserConfigurationUtils.getConfig(this).isNoteFullScreen()) {
            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                setLayoutBottomVisibility(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mLayoutBottom.getWindowToken(), 0);
            }
        }
        // 底部栏隐藏且按钮未显示时，才进行退出全屏按钮的显示
        if (mLayoutBottom.getVisibility() == View.GONE && ibNoFullScreen.getVisibility() == View.GONE && !mIsHideNoteContent) {
            // 显示非全屏按钮
            ibNoFullScreen.setVisibility(View.VISIBLE);
            if (mNoteContentHandler.hasMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL)) {
                mNoteContentHandler.removeMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL);
            }
            mNoteContentHandler.sendEmptyMessageDelayed(NoteContentHandler.MESSAGE_TYPE_SCROLL, NoteContentHandler.MESSAGE_TIMEOUT);
        }
    }

    protected ConfigurationEx getConfiguration() {
        return mConfiguration;
    }

    protected boolean getNavigationSpinnerInitialized() {
        return mNavigationSpinnerInitialized;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
    }

    /**
     * Switches the action bar to list navigation with the read modes. Index 1 is preselected when
     * the config says show-owner-only, otherwise index 0. The selected index is then saved as both
     * the last and the reset index.
     */
    protected void initNavigationList() {
        ArrayAdapter<CharSequence> mMode = ArrayAdapter.createFromResource(this, R.array.readmodes, R.layout.spinner_style);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        actionBar.setListNavigationCallbacks(mMode, this);
        actionBar.setSelectedNavigationItem(config.isShowOwnerOnly() ? 1 : 0);
        mItemLastIndex = mResetItemSelectedIndex = actionBar.getSelectedNavigationIndex();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4104:
                    onClickReward(daShangNoteContent, rewardEntryResId);
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_login);
                    break;
                case 4105:
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_activate);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each toggle item is labelled with the action that switches away from the current state. In
     * night mode it offers day mode, and in full screen it offers to exit. Returning true lets the
     * menu open.
     */
    public boolean onBeforeOpenMenu(MenuDialogHelper menuHelper, List<MenuDialogHelper.MenuItem> itemList) {
        // 菜单状态更新
        UserConfiguration config = UserConfigurationUtils.getConfig(this);
        if (config.isNightMode()) {
            menuHelper.updateMenuItem(R.id.nightMode, getString(R.string.nm_daymode), R.drawable.menu_item_daymode,
                    R.drawable.menu_item_daymode_night);
        } else {
            menuHelper.updateMenuItem(R.id.nightMode, getString(R.string.nm_nightmode), R.drawable.menu_item_nightmode,
                    R.drawable.menu_item_nightmode_night);
        }
        if (config.isNoteFullScreen()) {
            menuHelper.updateMenuItem(R.id.full, getString(R.string.nm_exitfullscreen), R.drawable.menu_item_nonfullscreen,
                    R.drawable.menu_item_nonfullscreen_night);
        } else {
            menuHelper.updateMenuItem(R.id.full, getString(R.string.nm_fullscreen), R.drawable.menu_item_fullscreen,
                    R.drawable.menu_item_fullscreen_night);
        }
        if (getNoteController().isShowOwnerOnly()) {
            menuHelper.updateMenuItem(R.id.owneronly, getString(R.string.nm_ownerall), R.drawable.menu_item_all, R.drawable.menu_item_all_night);
        } else {
            menuHelper.updateMenuItem(R.id.owneronly, getString(R.string.nm_owneronly), R.drawable.menu_item_owner, R.drawable.menu_item_owner_night);
        }
        if (isFastMode()) {
            menuHelper.updateMenuItem(R.id.fastmode, getString(R.string.nm_normal), R.drawable.menu_item_normalmode, R.drawable.menu_item_normalmode_night);
        } else {
            menuHelper.updateMenuItem(R.id.fastmode, getString(R.string.nm_nowater), R.drawable.menu_item_fastmode, R.drawable.menu_item_fastmode_night);
        }
        menuHelper.notifyMenuItemChanged();
        return true;
    }

    /**
     * Only the floating exit button is handled here; tapping it always leaves full screen.
     */
    public void onClick(View v) {
        if (R.id.note_nofullscreen == v.getId()) {
            setFullScreen(false);
        }
    }

    /**
     * Entry id 0 is the default reward entry.
     */
    public void onClickReward(NoteContent noteContent) {
        onClickReward(noteContent, 0);
    }

    /**
     * hideNavigation is read during onCreate, so a subclass must set it before calling
     * super.onCreate to skip the navigation list.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mConfiguration = ApplicationController.getConfiguration(this);
        if (!hideNavigation) {
            initNavigationList();
        }
    }

    protected void onClickShare() {
    }

    /**
     * Passes the controller's current page list to the helper's download.
     */
    protected void onDownload() {
        getNoteContentActivityHelper().download(getNoteController().getForumNotePageList());
    }

    /**
     * The first layout records the bar's bottom edge as the baseline. Later layouts compare
     * against it: a soft keyboard pushes the bar up, so a smaller bottom means the keyboard is
     * showing. Example: baseline 1800 and current 1100 give true. The reward paths remove this
     * listener, and after that the flag keeps its last value.
     */
    public void onGlobalLayout() {
        if (mLayoutBottomStartBottom == -1) {// 初始化显示位置
            mLayoutBottomStartBottom = mLayoutBottom.getBottom();
        }
        mIsShowKeyBoard = mLayoutBottom.getBottom() < mLayoutBottomStartBottom;// 判断是否键盘显示
    }

    /**
     * 初始化View
     */
    protected void onInitViews(final Bundle savedInstanceState) {
        // The handler must exist before setFullScreen runs at the end of this method, because
        // setFullScreen posts and removes messages on it.
        mNoteContentHandler = new NoteContentHandler(this);
        setVolumekeyScroll();
        mLayoutBottom = ((LinearLayout) findViewById(R.id.note_bottom));
        mLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(this);// 监听键盘显示隐藏
        mReplyContent = ((EditText) findViewById(R.id.content));
        mListView = (NoteListView) findViewById(R.id.list);
        ibNoFullScreen = ((ImageButton) findViewById(R.id.note_nofullscreen));
        if (ibNoFullScreen != null) {
            ibNoFullScreen.setOnClickListener(this);
        }
        mListView.setOnTouchListener(this);
        // Applies the stored full-screen state only after every view has been found, since
        // setFullScreen touches the bottom bar and the exit button.
        setFullScreen(((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isNoteFullScreen());
    }

    /**
     * When volume-key scrolling is enabled, volume down scrolls the list down and volume up
     * scrolls it up. Returning true consumes the key so the volume does not change. Other keys, or
     * a missing list, fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mListView != null
                && ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isVolumekeyScroll()) {
            mListView.scrollDown();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mListView != null
                && ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this)).isVolumekeyScroll()) {
            mListView.scrollUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when no page list is loaded or the current page index is zero or below.
     */
    protected void onMark() {
        ArticleDetailActivityHelper helper = getNoteContentActivityHelper();
        INoteController controller = getNoteController();
        if (controller.getForumNotePageList() == null || controller.getCurrentPageIndex() <= 0) {
            return;
        }
        helper.mark(controller.getForumNotePageList(), mListView);
    }

    /**
     * Dispatches items from the custom menu dialog. Rewarding from here passes null content, so
     * onClickReward targets the page list's author.
     */
    public void onMenuItemSelected(int itemId) {
        if (itemId == R.id.back) {
            finish();
        } else if (itemId == R.id.setup) {
            ActivityBuilder.showOptionActivity(this);
        } else if (itemId == R.id.mark) {
            onClickMark();
        } else if (itemId == R.id.nightMode) {
            changeNightMode();
        } else if (itemId == R.id.reward) {
            onClickReward(null);
        } else if (itemId == R.id.reward_rank) {
            INoteController controller = getNoteController();
            startActivity(new Intent(this, RewardRankListActivity.class).putExtra("constant_data", controller.getForumNotePageList()));
        } else if (itemId == R.id.refresh) {
            onRefresh();
        } else if (itemId == R.id.font) {
            onClickFont();
        } else if (itemId == R.id.full) {
            if (UserConfigurationUtils.getConfig(this).isNoteFullScreen()) {
                mLayoutBottom.setVisibility(View.VISIBLE);
                ibNoFullScreen.setVisibility(View.GONE);
                UserConfigurationUtils.saveConfig(this, "notefullscreen",
                        String.valueOf(false));
                if (mIsShowKeyBoard) {
                    if (mReplyContent != null) {
                        mReplyContent.requestFocus();
                        if (mInputMethodManager != null) {
                            mInputMethodManager.showSoftInput(mReplyContent, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            } else {
                mLayoutBottom.setVisibility(View.GONE);
                ibNoFullScreen.setVisibility(View.VISIBLE);
                if (mNoteContentHandler.hasMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL)) {
                    mNoteContentHandler.removeMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL);
                }
                mNoteContentHandler.sendEmptyMessageDelayed(NoteContentHandler.MESSAGE_TYPE_SCROLL, NoteContentHandler.MESSAGE_TIMEOUT);
                UserConfigurationUtils.saveConfig(this, "notefullscreen",
                        String.valueOf(true));
                if (mIsShowKeyBoard) {
                    Log.v(TAG, "mInputMethodManager=" + mInputMethodManager + ";mReplyContent=" + mReplyContent);
                    if (mInputMethodManager != null) {
                        if (mReplyContent != null) {
                            mInputMethodManager.hideSoftInputFromWindow(mReplyContent.getWindowToken(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Labels the day/night item with the mode the user can switch to. A null config is treated as
     * day mode.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 菜单状态更新
        if (menu != null) {
            MenuItem night = menu.findItem(R.id.note_menu_daynightmode);
            if (night != null) {
                UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
                boolean isNightMode = config != null && config.isNightMode();
                night.setIcon(isNightMode ? R.drawable.ic_note_daymode : R.drawable.ic_note_nightmode);
                night.setTitle(isNightMode ? R.string.nm_daymode : R.string.nm_nightmode);
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Swaps the exit button's icon to match the theme and makes it partly transparent; setAlpha
     * takes 0 to 255, so 150 is about 59 percent opaque. The theme is applied after the button is
     * updated.
     */
    @Override
    public void onNightModeChanged() {
        if (ibNoFullScreen != null) {
            UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
            if (config != null && config.isNightMode()) {
                ibNoFullScreen.setImageResource(R.drawable.menu_item_nonfullscreen_night);
            } else {
                ibNoFullScreen.setImageResource(R.drawable.menu_item_nonfullscreen);
            }
            Drawable drawable = ibNoFullScreen.getDrawable();
            if (drawable != null) {
                drawable.setAlpha(150);
            }
        }
        applyThemeWithConfigArg();
    }

    /**
     * Option code 13 re-reads the volume-key scrolling setting; other codes are ignored here.
     */
    public void onOptionSettingChanged(int option) {
        if (option == 13) {
            setVolumekeyScroll();
        }
    }

    /**
     * Each handled item returns true. Download needs a network connection, and without one a toast
     * is shown and the item is consumed without downloading. Share proceeds only when
     * showNetErrorMessage returns true. Unknown ids go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.note_menu_fontsize:
                UserEventStatistics.stateNoteEvent(this, item.getTitle().toString());
                onClickFont();
                break;
            case R.id.note_menu_daynightmode:
                UserEventStatistics.stateNoteEvent(this, item.getTitle().toString());
                changeNightMode();
                break;
            case R.id.note_menu_download:
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnection);
                    return true;
                }
                UserEventStatistics.stateNoteEvent(this, item.getTitle().toString());
                onClickDownload();
                break;
            case R.id.note_menu_refresh:
                UserEventStatistics.stateNoteEvent(this, item.getTitle().toString());
                onRefresh();
                break;
            case R.id.reward_rank:
                onMenuItemSelected(item.getItemId());
                break;
            case R.id.note_menu_share:
                if (!ContextUtils.showNetErrorMessage(this)) {
                    return true;
                }
                onClickShare();
                break;

            case android.R.id.home:
                backToFinish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Passes the list item at the first visible position to controller.finish. When the list has
     * more than one item and position 0 is first visible, position 1 is used instead. For example,
     * 20 items with the top visible pass item 1. Any Throwable is caught and printed so finishing
     * continues.
     */
    protected void onReadyToFinish() {
        INoteController controller = getNoteController();
        if (controller != null) {
            // 用于记录光标位置
            try {
                int firstVisibleItem = mListView.getFirstVisiblePosition();
                int totalItemCount = mListView.getCount();
                if (totalItemCount > 1) {
                    if (firstVisibleItem == 0) {
                        firstVisibleItem = 1;
                    }
                }
                if (firstVisibleItem >= 0 && firstVisibleItem < totalItemCount) {
                    controller.finish(mListView.getItemAtPosition(firstVisibleItem));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returning false reports that the navigation selection was not handled here.
     */
    public boolean onNavigationItemSelected(int positon, long itemId) {
        return false;
    }

    /**
     * 响应触摸事件
     */
    public boolean onTouch(View v, MotionEvent event) {
        return performOnTouch(v, event);
    }

    protected void onRequestInput() {
    }

    /**
     * Subclasses reload their content here; the refresh menu and options items call it.
     */
    protected abstract void onRefresh();

    /**
     * Votes with the given code on the current page list, with the same loaded-page check as
     * onMark.
     */
    protected void onVote(int code) {
        ArticleDetailActivityHelper helper = getNoteContentActivityHelper();
        INoteController controller = getNoteController();
        if (controller.getForumNotePageList() == null || controller.getCurrentPageIndex() <= 0) {
            return;
        }
        helper.doVote(controller.getForumNotePageList(), code);
    }

    /**
     * Updates the full-screen controls and returns false so the list still gets the touch for
     * scrolling.
     */
    protected boolean performOnTouch(View v, MotionEvent event) {
        checkAndUpdateFullScreenButtonVisibility();
        return false;
    }

    /**
     * 切换全屏幕
     */
    protected void setFullScreen(boolean bFullSreen) {
        ActionBar actionBar = getSupportActionBar();
        if (!bFullSreen) {
            mLayoutBottom.setVisibility(View.VISIBLE);
            if (ibNoFullScreen != null) {
                ibNoFullScreen.setVisibility(View.GONE);
            }
            if (actionBar != null) {
                actionBar.show();
            }
            mNoteContentHandler.removeMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL);
            UserConfigurationUtils.saveConfig(this, "notefullscreen", String.valueOf(false));
            if (mIsShowKeyBoard) {
                if (mReplyContent != null) {
                    mReplyContent.requestFocus();
                    if (mInputMethodManager != null) {
                        mInputMethodManager.showSoftInput(mReplyContent, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        } else {
            mLayoutBottom.setVisibility(View.GONE);
            if (ibNoFullScreen != null) {
                ibNoFullScreen.setVisibility(View.VISIBLE);
            }

            if (actionBar != null) {
                actionBar.hide();
            }
            if (mNoteContentHandler.hasMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL)) {
                mNoteContentHandler.removeMessages(NoteContentHandler.MESSAGE_TYPE_SCROLL);
            }
            mNoteContentHandler.sendEmptyMessageDelayed(NoteContentHandler.MESSAGE_TYPE_SCROLL, NoteContentHandler.MESSAGE_TIMEOUT);
            UserConfigurationUtils.saveConfig(this, "notefullscreen", String.valueOf(true));
            if (mIsShowKeyBoard) {
                Log.v(TAG, "mInputMethodManager=" + mInputMethodManager + ";mReplyContent=" + mReplyContent);
                if (mInputMethodManager != null) {
                    if (mReplyContent != null) {
                        mInputMethodManager.hideSoftInputFromWindow(mReplyContent.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    protected void setLayoutBottomVisibility(boolean visibility) {
        if (mLayoutBottom != null) {
            mLayoutBottom.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void setNavigationSpinnerInitialized() {
        mNavigationSpinnerInitialized = true;
    }

    /**
     * Subclasses override this to report fast mode; the menu uses it to pick its label.
     */
    protected boolean isFastMode() {
        return false;
    }

    protected abstract INoteController getNoteController();


    protected abstract ArticleDetailActivityHelper getNoteContentActivityHelper();

    protected void backToFinish() {
    }

    /**
     * Reads the stored full-screen state and applies the opposite.
     */
    protected void switchFullScreen() {
        boolean isFullScreen = UserConfigurationUtils.getConfig(this).isNoteFullScreen();
        Log.i(TAG, "===screen:" + isFullScreen + "->" + (!isFullScreen));
        setFullScreen(!isFullScreen);
    }

    /**
     * 处理页面中的打赏对象
     */
    public void onClickReward(NoteContent noteContent, int rewardEntryResId) {
        // 检查用户状态，是否登录
        daShangNoteContent = noteContent;
        this.rewardEntryResId = rewardEntryResId;
        if (LoginUserManager.getLoginUser(mConfiguration) == null) {
            // 没有登录,先登录
            ActivityBuilder.showLoginActivityForResultOnRewardClick(ArticleDetailActivityBase.this);
            RewardHelper.statRewardOperation(this, R.string.stat_reward_event_login);
            return;
        }
        User user = LoginUserManager.getLoginUser(mConfiguration);
        int userLoginId = user.getLoginId();
        // 检查用户是否打赏自己
        INoteController noteController = getNoteController();
        if (daShangNoteContent != null) {
            if (daShangNoteContent.getAuthorId() == 0) {
                String noteuser = daShangNoteContent.getAuthor();
                if (user.getUserName().equals(noteuser)) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            } else {
                if (userLoginId == daShangNoteContent.getAuthorId()) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            }
        } else {
            if (noteController.getForumNotePageList() == null) {
                return;
            }
            if (noteController.getForumNotePageList().getAuthorId() == 0) {
                String noteuser = noteController.getForumNotePageList().getAuthor();
                if (user.getUserName().equals(noteuser)) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            }
            if (userLoginId == noteController.getForumNotePageList().getAuthorId()) {
                ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                return;
            }
        }
        // The chosen note content, possibly null, is attached to the page list before the reward
        // view opens.
        ForumNotePageList forumNotePageList = noteController.getForumNotePageList();
        if (forumNotePageList != null) {
            forumNotePageList.setDaShangNoteContent(daShangNoteContent);
        }
        // 打赏视图
        if ((RewardHelper.rewardNote(this, noteController.getForumNotePageList(), rewardEntryResId)) != null) {
            if (mLayoutBottom != null) {
                mLayoutBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * 打赏给作者
     */
    public void onClickReward(int amount) {
        if (LoginUserManager.getLoginUser(mConfiguration) == null) {
            // 没有登录,先登录
            ActivityBuilder.showLoginActivityForResultOnRewardClick(ArticleDetailActivityBase.this);
            return;
        }
        LoginUserManager.getLoginUser(mConfiguration);
        INoteController noteController = getNoteController();
        // 打赏视图
        if (RewardHelper.rewardNote(this, noteController.getForumNotePageList(), 0, amount) != null) {
            if (mLayoutBottom != null) {
                mLayoutBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Hides the exit button when a delayed message arrives. It holds the activity through a
     * WeakReference, so a pending message does not keep a finished activity alive, and it drops
     * the message if the activity is gone.
     */
    private static class NoteContentHandler extends Handler {

        private static final int MESSAGE_TYPE_SCROLL = 1;
        private static final int MESSAGE_TIMEOUT = 2000;
        private final WeakReference<ArticleDetailActivityBase> mActivityReference;

        public NoteContentHandler(ArticleDetailActivityBase activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ArticleDetailActivityBase activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            activity.hideFullScreenLayout();
        }
    }

}
