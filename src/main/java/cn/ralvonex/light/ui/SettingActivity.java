/*
 * Builds a settings screen from Option objects grouped into SettingGroupView rows inside
 * settingMain, and records every option in allOptions. Taps arrive in onOptionChanged: list
 * options open a single-choice dialog, check options flip their value, and other keys open
 * activities or start the cache-clearing flow. Changes are stored through saveOption and announced
 * to the rest of the app through notifyChanged. Cache sizing and clearing run in
 * LoadDataAsyncTaskEx with this activity as its listener: onGetAsyncLoadData does the work and
 * publishes the "clearcache" option, and onAsyncLoadUpdateDataProcess refreshes that option's row.
 * The option must already be in allOptions when the task runs, which onCreate ensures by building
 * the groups first.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.download.DownloadCenterActivity;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.SettingGroupView;
import cn.ralvonex.light.view.SettingItemView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleChoiceListDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.option.CheckOption;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.option.Option;
import cn.ralvonex.option.ScreenOrientationModeEnum;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置项
 */
public class SettingActivity extends ActivityExBase implements OnOptionChangedListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx {
    /**
     * Log tag for the key/value trace in saveOption.
     */
    private final static String TAG = SettingActivity.class.getSimpleName();
    // 帐号管理
    private static final String SETTING_TYPE_SWITCH_ACCOUNT = "switch_account";
    // 更换当前帐号
    private static final String SETTING_TYPE_MYACCOUNT = "myAccount";
    // 绑定社交账号
    private static final String SETTING_TYPE_SOCIALACCOUNT = "socialAccount";
    // 计算cache db的初始大小
    private final int DB_INITIAL_SIZE = 9 * 1024;
    /**
     * Holds every option the init methods create, in insertion order. getOptionByKey searches it,
     * so if a key is added twice the first one wins. onCreate clears it before the groups are
     * built.
     */
    private final List<Option> allOptions = new ArrayList<Option>();
    /**
     * Shared by both account screens. onActivityResult closes this screen when either of them
     * returns RESULT_OK with this code.
     */
    private static final int REQ_CODE_FORM_DELETE_CURRENT_USER = 16;
    /**
     * The dialog opened last. onOptionChanged ignores new taps while it is showing, so dialogs
     * cannot stack.
     */
    private RalvoNexCustomDialog sDialog;
    /**
     * Assigned in onCreate before initFirstSetting runs, because initFirstSetting and saveOption
     * pass it to LoginUserManager.
     */
    private ConfigurationEx configuration = null;
    /**
     * Stored in TaskData; onGetAsyncLoadData and onAsyncLoadUpdateDataProcess branch on it to tell
     * the initial size pass from a clear.
     */
    private static final int TASK_TYPE_INITCACHE = 1;
    /**
     * Used for the confirmed clear-cache run, which clears and then measures again.
     */
    private static final int TASK_TYPE_CLEARCACHE = 2;
    /**
     * 顶层
     */
    private UpbarView upbarView;
    /**
     * Parent of all group views. updateStyle walks its children, and the async update finds an
     * option's row in it by tag.
     */
    private LinearLayout settingMain;
    private View mainview;

    /**
     * Only acts on the "screenorientationmode" key. It compares the current value with the to()
     * strings of LANDSCAPE and PORTRAIT, and any other value is recorded as the system event. It
     * is called after the new choice is saved, so it records the value just picked.
     */
    public void exBaiduEvent(Option option) {
        if (option.getKey().equals("screenorientationmode")) {
            ListOption listOption = (ListOption) option;
            if (listOption.getValue().equals(ScreenOrientationModeEnum.LANDSCAPE.to())) {
                UserEventStatistics.stateBaiduEvent(SettingActivity.this, R.string.bde_screen_lsp);
            } else if (listOption.getValue().equals(
                    ScreenOrientationModeEnum.PORTRAIT.to())) {
                UserEventStatistics.stateBaiduEvent(SettingActivity.this, R.string.bde_screen_ptt);
            } else {
                UserEventStatistics.stateBaiduEvent(SettingActivity.this, R.string.bde_screen_sys);
            }
        }
    }

    // 初始化第一组设置项
    private void initFirstSetting() {
        // The two account rows are added only when LoginUserManager reports no quick-logined user.
        // Otherwise the group is still added to the screen, but with an empty list.
        List<Option> options = new ArrayList<Option>();
        if (LoginUserManager.getQuickLoginedUser(configuration) == null) {
            // 帐号管理
            Option op = new Option("switch_account", 5);
            op.setTitle(this.getString(R.string.account_switch));
            options.add(op);

            // 更换当前账号
            Option op2 = new Option("myAccount", 5);
            op2.setTitle(this.getString(R.string.myaccount));
            options.add(op2);
        }

        // Passing this activity as listener routes every row tap in the group to onOptionChanged.
        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    // 初始化“帖子房间”的通知提醒项
    private void initForumRemindSetting() {
        // Takes the inherited mUserConfiguration as a local. Each of the three reminder toggles
        // starts from its saved flag, and onOptionChanged flips it and saves it under its key.
        RalvonexUserConfiguration mUserConfiguration = this.mUserConfiguration;
        List<Option> options = new ArrayList<Option>();

        // 回复我的
        CheckOption replyToMeOp = new CheckOption("reply_to_me", 2);
        replyToMeOp.setTitle(this.getString(R.string.reply_to_me));
        replyToMeOp.setValue(mUserConfiguration.isReplyToMe());
        options.add(replyToMeOp);

        // 评论我的
        CheckOption commentToMeOp = new CheckOption("comment_to_me", 2);
        commentToMeOp.setTitle(this.getString(R.string.comment_to_me));
        commentToMeOp.setValue(mUserConfiguration.isCommentToMe());
        options.add(commentToMeOp);

        // at我的
        CheckOption atMeOp = new CheckOption("at_me", 2);
        atMeOp.setTitle(this.getString(R.string.at_me));
        atMeOp.setValue(mUserConfiguration.isAtMe());
        options.add(atMeOp);

        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    // 初始化下载的设置项
    private void initDownloadSetting() {
        // Reads the configuration fresh from UserConfigurationUtils instead of the inherited
        // field. It is cast to RalvonexUserConfiguration but used only through UserConfiguration
        // getters.
        UserConfiguration userconfig = (RalvonexUserConfiguration) UserConfigurationUtils
                .getConfig(this);
        List<Option> options = new ArrayList<Option>();

        // 下载带图片
        CheckOption isDownloadPictureOp = new CheckOption("downloadwithpic", 2);
        isDownloadPictureOp.setTitle(this.getString(R.string.downloadwithpicture));
        isDownloadPictureOp.setValue(userconfig.isDownloadWithPicture());
        options.add(isDownloadPictureOp);

        // 默认仅看楼主
        CheckOption defaultShowOwnerOp = new CheckOption("showowneronly", 2);
        defaultShowOwnerOp.setTitle(this.getString(R.string.notedefaultshowowner));
        defaultShowOwnerOp.setValue(userconfig.isShowOwnerOnly());
        options.add(defaultShowOwnerOp);

        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    // 初始化帖子阅读设置项
    private void initReadSetting() {
        // Same fresh configuration lookup as initDownloadSetting. The owner-only and filter
        // toggles start from the saved flags.
        UserConfiguration userconfig = (RalvonexUserConfiguration) UserConfigurationUtils
                .getConfig(this);
        List<Option> options = new ArrayList<Option>();

        // 默认仅看楼主
        CheckOption defaultShowOwnerOp = new CheckOption("showowneronly", 2);
        defaultShowOwnerOp.setTitle(this.getString(R.string.notedefaultshowowner));
        defaultShowOwnerOp.setValue(userconfig.isShowOwnerOnly());
        options.add(defaultShowOwnerOp);

        // 是否过滤帖子
        CheckOption filterNoteOp = new CheckOption("filternote", 2);
        filterNoteOp.setTitle(this.getString(R.string.filternote));
        filterNoteOp.setValue(userconfig.isFilterNote());
        options.add(filterNoteOp);

        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    // 初始化关于设置
    private void initAboutSetting() {
        // The clear-cache summary starts as "0 M" until the initial size task replaces it through
        // initCacheSize. The about row's type code becomes 6 when ApplicationUtils.isHasNewVerion
        // returns true, and stays 5 otherwise.
        List<Option> options = new ArrayList<Option>();

        // 清空缓存
        Option clearcacherOp = new Option("clearcache", 5);
        clearcacherOp.setTitle(this.getString(R.string.clearcache));
        clearcacherOp.setSummary("0 M");
        options.add(clearcacherOp);

        // 关于
        int type = 5;
        if (ApplicationUtils.isHasNewVerion(this)) {
            type = 6;
        }
        Option aboutOp = new Option("about", type);
        aboutOp.setTitle(this.getString(R.string.about));
        options.add(aboutOp);

        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    /**
     * Builds the same clear-cache and about rows as initAboutSetting. If both ran, allOptions
     * would hold two "clearcache" options, and getOptionByKey would return the first one.
     */
    private void initOthersSetting() {
        List<Option> options = new ArrayList<Option>();

        // 清空缓存
        Option clearcacherOp = new Option("clearcache", 5);
        clearcacherOp.setTitle(this.getString(R.string.clearcache));
        clearcacherOp.setSummary("0 M");
        options.add(clearcacherOp);

        // 关于
        int type = 5;
        if (ApplicationUtils.isHasNewVerion(this)) {
            type = 6;
        }
        Option aboutOp = new Option("about", type);
        aboutOp.setTitle(this.getString(R.string.about));
        options.add(aboutOp);
        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    /**
     * Values arrive as strings; check options pass "true" or "false" from String.valueOf. For
     * "nightmode", the global flag is set before the value is saved.
     */
    private void saveOption(String key, String newValue) {
        Log.d(TAG, key + ": " + newValue);
        if (key.contentEquals("nightmode")) {
            Global.UserInfo.NightMode = Boolean.parseBoolean(newValue);
        }
        UserConfigurationUtils.saveConfig(this, key, newValue);
        // The push setting is also saved under a per-user key. For example, user id 42 turning it
        // on saves "42_set_push_notification" = "true". Only turning it on shows the
        // toastToSetting prompt.
        if ("set_push_notification".equals(key)) {
            if ("true".equals(newValue)) {
                OpenNotifyUtils.getInstance().toastToSetting(this);
            }
            UserConfigurationUtils.saveConfig(this, LoginUserManager.getLoginedUserId(configuration)
                    + "_set_push_notification", newValue);
        }
    }

    // 通知设置改变
    private void notifyChanged(Option option) {
        // Maps keys to numeric codes sent through EventHandlerManager, and sends a separate
        // night-mode notice. Keys not listed do nothing. For "set_push_notification" nothing is
        // broadcast; the option's checked state is reloaded from the saved configuration instead.
        if (option.getKey().equals("notefontsize")) {
            // 设置内文字大小
            EventHandlerManager.getInstance().notifyOptionSettingChanged(0);
        } else if (option.getKey().equals("viewpic")) {
            // 设置内图片显示行为改变
            EventHandlerManager.getInstance().notifyOptionSettingChanged(9);
        } else if (option.getKey().equals("nightmode")) {
            // 设置夜间模式
            EventHandlerManager.getInstance().notifyNightModeChanged();
        } else if (option.getKey().equals("screenorientationmode")) {
            // 设置内横屏和竖屏模式改变
            EventHandlerManager.getInstance().notifyOptionSettingChanged(4);
        } else if (option.getKey().equals("clickscroll")) {
            // 设置点击翻页功能
            EventHandlerManager.getInstance().notifyOptionSettingChanged(6);
        } else if (option.getKey().equals("isvolumekeyscroll")) {
            EventHandlerManager.getInstance().notifyOptionSettingChanged(13);
        } else if (option.getKey().equals("isvolumekeyscroll")) {
            EventHandlerManager.getInstance().notifyOptionSettingChanged(13);
        } else if (option.getKey().equals("showowneronly")) {
            // 设置默认仅看楼主
            EventHandlerManager.getInstance().notifyOptionSettingChanged(10);
        } else if (option.getKey().equals("filternote")) {
            // 设置默认过滤帖子
            EventHandlerManager.getInstance().notifyOptionSettingChanged(12);
        } else if (option.getKey().equals("set_push_notification")) {
            // 推送
            RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils
                    .getConfig(this);
            ((CheckOption) option).setValue(config.isPushNotificationSetting());
        }
    }

    /**
     * This screen supplies no menu dialog.
     */
    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        mainview = findViewById(R.id.mainview);
        // 设置系统bar沉浸样式
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainview);
        // Must be set before the init methods, because initFirstSetting reads it.
        configuration = ApplicationController.getConfiguration(this);
        settingMain = (LinearLayout) findViewById(R.id.setting_main);
        int backColor = StyleUtils.getAppBackgroundColor(this);
        settingMain.setBackgroundColor(backColor);
        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // Cleared so a rebuild does not keep options from an earlier build alongside the new ones.
        allOptions.clear();

        // Groups stack top to bottom in this call order. initAboutSetting must run before the task
        // below, because initCacheSize looks up "clearcache" in allOptions.
        initFirstSetting();
        initNoteSetting();// 阅读
        initAboutSetting();// 关于
        // Runs after the groups exist so that updateStyle reaches each of them.
        this.onNightModeChanged();
        // 获取缓存大小
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, this, new TaskData(TASK_TYPE_INITCACHE));
        // Starts the initial size pass. The work happens in onGetAsyncLoadData, and the row
        // refresh happens in onAsyncLoadUpdateDataProcess.
        task.execute();
    }

    // 初始化阅读设置
    private void initNoteSetting() {
        // Builds the main reading group. Each list option gets parallel display and value arrays,
        // so the index picked in the dialog selects the stored value at the same position.
        RalvonexUserConfiguration mUserConfiguration = this.mUserConfiguration;
        List<Option> options = new ArrayList<Option>();
        // 查看图片模式
        ListOption viewPic = new ListOption("viewpic", 3);
        viewPic.setTitle(this.getString(R.string.viewpic));
        viewPic.setListEntries(this.getResources().getStringArray(R.array.viewpicturemode_preference));
        viewPic.setValueEntries(this.getResources().getStringArray(
                R.array.viewpicturemode_values_preference));
        // The stored value is the enum's to() string, so it can match one of the value entries.
        viewPic.setValue(mUserConfiguration.getViewPicMode().to());
        options.add(viewPic);

        // 字体大小
        ListOption notefontsize = new ListOption("notefontsize", 3);
        notefontsize.setTitle(this.getString(R.string.notefontsize));
        notefontsize.setListEntries(this.getResources().getStringArray(R.array.fontsize_preference));
        notefontsize.setValueEntries(this.getResources().getStringArray(R.array.fontsize_values_preference));
        // The font size is kept as a number string so it matches the numeric value entries that
        // onOptionChanged parses.
        notefontsize.setValue(String.valueOf(mUserConfiguration.getFontSize()));
        options.add(notefontsize);

        // 帖子内容横屏和竖屏模式
        ListOption landscapeTextMode = new ListOption("screenorientationmode", 3);
        landscapeTextMode.setTitle(this.getString(R.string.notelandscapemode));
        landscapeTextMode.setListEntries(this.getResources().getStringArray(R.array.screenmode_preference));
        landscapeTextMode.setValueEntries(this.getResources().getStringArray(
                R.array.screenmode_values_preference));
        landscapeTextMode.setValue(mUserConfiguration.getScreenOrientationMode().to());
        options.add(landscapeTextMode);

        // 推送通知栏开启
        {
            // Push notification toggle.
            CheckOption opNotficy = new CheckOption("set_push_notification", 2);
            opNotficy.setTitle(this.getString(R.string.push_notification));
            // This item starts unchecked when the group is built. notifyChanged then sets it to
            // the saved push setting before the item is added.
            opNotficy.setValue(false);
            notifyChanged(opNotficy);
            options.add(opNotficy);
        }

        // 夜间模式
        CheckOption nightModeOp = new CheckOption("nightmode", 2);
        nightModeOp.setTitle(this.getString(R.string.nightgroupname));
        // Starts from the saved night-mode flag. Toggling it updates Global.UserInfo.NightMode
        // through saveOption.
        nightModeOp.setValue(mUserConfiguration.isNightMode());
        options.add(nightModeOp);

        // 默认仅看楼主
        CheckOption defaultShowOwnerOp = new CheckOption("showowneronly", 2);
        defaultShowOwnerOp.setTitle(this.getString(R.string.notedefaultshowowner));
        defaultShowOwnerOp.setValue(mUserConfiguration.isShowOwnerOnly());
        options.add(defaultShowOwnerOp);

        // 下载带图片
        CheckOption isDownloadPictureOp = new CheckOption("downloadwithpic", 2);
        isDownloadPictureOp.setTitle(this.getString(R.string.downloadwithpicture));
        isDownloadPictureOp.setValue(mUserConfiguration.isDownloadWithPicture());
        options.add(isDownloadPictureOp);

        SettingGroupView settingArea = new SettingGroupView(this, options, this);
        settingMain.addView(settingArea);
        allOptions.addAll(options);
    }

    @Override
    protected void onResume() {
        // Only delegates; sizes are not recomputed on resume.
        super.onResume();
    }

    // OptionChanged监听器
    @Override
    public void onOptionChanged(final View view, final Option option) {
        // Single entry point for taps from every SettingGroupView. It branches first on the
        // option's class, then on its key for plain options.
        String key = option.getKey();
        // Ignores taps while a dialog is open, so a second dialog cannot open over the first.
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }
        if (option instanceof ListOption) {
            final ListOption listOption = (ListOption) option;
            // 多选项，弹出多选框
            sDialog = new SingleChoiceListDialog(this);
            sDialog.setTitle(listOption.getTitle());
            // Order on pick: set the index, save, refresh the tapped row, notify, then record
            // statistics. Saving before notifying means anything that reads the stored
            // configuration sees the new value.
            OnDialogItemClickListener listener = new OnDialogItemClickListener() {
                @Override
                public void onItemClickListener(int index) {
                    // 在这里处理点击项
                    listOption.setListNameIndex(index);
                    saveOption(listOption.getKey(), listOption.getValue());
                    if (view instanceof SettingItemView) {
                        ((SettingItemView) view).updateValue();
                    }
                    notifyChanged(listOption);
                    // 百度事件统计
                    exBaiduEvent(listOption);
                }
            };
            // The font dialog also gets the numeric sizes. For example, value entries
            // {"14","16","18"} become {14,16,18}. A non-numeric entry would throw
            // NumberFormatException here.
            if (key.equals("notefontsize")) {
                int[] nds = new int[listOption.getValueEntries().length];
                for (int i = 0; i < listOption.getValueEntries().length; i++) {
                    nds[i] = Integer.parseInt(listOption.getValueEntries()[i]);
                }
                ((SingleChoiceListDialog) sDialog).setListEntries(listOption.getListEntries(), nds,
                        listOption.getListNameIndex(), listener);
            } else {
                ((SingleChoiceListDialog) sDialog).setListEntries(listOption.getListEntries(),
                        listOption.getListNameIndex(), listener);
            }
            sDialog.show();
        } else if (option instanceof CheckOption) {
            CheckOption checkOption = (CheckOption) option;
            // Flips the in-memory value first, so the saved string and the notification both carry
            // the new state.
            checkOption.setValue(!checkOption.getValue());
            // 多选项选中或取消
            saveOption(checkOption.getKey(), String.valueOf(checkOption.getValue()));
            // For the push key, notifyChanged reloads the value saveOption just wrote, so the
            // toggle keeps its new state.
            notifyChanged(checkOption);
        } else if (key.equals(SETTING_TYPE_SWITCH_ACCOUNT)) {
            // 切换账号
            UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_account_switch);
            // Uses the same request code as the other account screen, so either can close this
            // screen on RESULT_OK.
            Intent intent = new Intent(this, AccountManagementActivity.class);
            startActivityForResult(intent, REQ_CODE_FORM_DELETE_CURRENT_USER);

        } else if (key.equals(SETTING_TYPE_MYACCOUNT)) {
            UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_accountmanager);
            Intent intent = new Intent(this, AccountActivity.class);
            startActivityForResult(intent, REQ_CODE_FORM_DELETE_CURRENT_USER);

        } else if (key.equals(SETTING_TYPE_SOCIALACCOUNT)) {
            // Only shows a fixed toast; no account screen is opened.
            Toast.makeText(this, "You press SETTING_TYPE_SOCIALACCOUNT", Toast.LENGTH_SHORT).show();

        } else if (key.equals("clearcache")) {
            // Clearing runs only when the dialog reports which == 1. Any other result just
            // dismisses it.
            sDialog = new MessageDialog(this);
            sDialog.setTitle(R.string.clean_cache_alert_message);
            sDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        // 清除缓存
                        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(SettingActivity.this, SettingActivity.this, new TaskData(TASK_TYPE_CLEARCACHE),
                                getString(R.string.doing));
                        // Runs clearCache and then measures again in onGetAsyncLoadData. The
                        // summary updates through the same path as the initial size pass.
                        task.execute();
                    }
                }

            });
            sDialog.show();
        } else if (key.equals("draft_box")) {
            // 草稿
            Intent intent = new Intent(this, QuickReplyActivity.class);
            // QuickReplyActivity receives the "DRAFT" extra with value 2.
            intent.putExtra("DRAFT", 2);
            startActivity(intent);
        } else if (key.equals("feedback")) {
            // 反馈
            ActivityBuilder.showNewFeedbackActivity(this);
        } else if (key.equals("about")) {
            // 关于
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (key.equals("download_center")) {
            // 下载中心
            Intent intent = new Intent(this, DownloadCenterActivity.class);
            startActivity(intent);
        } else if (key.equals("account_bind")) {
            // 帐号绑定
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQ_CODE_FORM_DELETE_CURRENT_USER closes this screen. Any other
        // result leaves it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_FORM_DELETE_CURRENT_USER) {
                finish();
            }
        }
    }

    /**
     * Only the button at index 0 is handled; it closes the screen.
     */
    @Override
    public void onUpbarButtonClick(View button, int index, String title) {
        // 左侧按钮返回
        if (index == 0) {
            finish();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        // Both task types publish the same "clearcache" option after setting its summary. The
        // method returns null, so the completion callback gets nothing to use.
        if (data instanceof TaskData) {
            TaskData taskData = (TaskData) data;
            // 初始化缓存大小
            if (taskData.getType() == TASK_TYPE_INITCACHE) {
                Option op = this.initCacheSize();
                task.publishProcessData(op);
            }
            // 清除缓存
            if (taskData.getType() == TASK_TYPE_CLEARCACHE) {
                clearCache();
                Option op = this.initCacheSize();
                task.publishProcessData(op);
            }
        }
        return null;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object result, Object... data) {
        // result is the TaskData given to the task, and data[0] is the option published by
        // onGetAsyncLoadData.
        if (result instanceof TaskData) {
            TaskData taskData = (TaskData) result;
            if (taskData.getType() == TASK_TYPE_INITCACHE || taskData.getType() == TASK_TYPE_CLEARCACHE) {
                Option option = (Option) data[0];
                // Finds the row by its tag. The row is refreshed only if one tagged with this
                // option is in the layout.
                View view = settingMain.findViewWithTag(option);
                if (view != null) {
                    ((SettingItemView) view).updateValue();
                }
            }
        }
    }

    /**
     * Nothing to do; the summary was already updated through the progress callback.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object result, Object data) {
    }

    /**
     * A cancelled run leaves the last summary shown.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    /**
     * Clears in this order: cache-directory files except .nomedia, then everything under that
     * directory, then CacheDataManager data, the cache database file, picture files, the image
     * loader's disk cache, and audio files.
     */
    private void clearCache() {
        String cacheDir = StorageUtils.getCacheDirectory(this).getAbsolutePath();
        FileUtils.clearFiles(this, cacheDir, new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // The check is case-insensitive, so "x.NOMEDIA" is kept as well.
                return !filename.toLowerCase().endsWith(".nomedia");
            }
        });
        FileUtils.delAllFile(cacheDir);
        CacheDataManager.clearAllCache(this);
        cleanCacheDB();
        PictureUtils.clearPictureFiles(this);
        ImageLoaderUtils.createImageLoader(this).clearDiskCache();
        // 清除语音缓存文件
        AudioUtils.clearAuduioFiles(this);
    }

    /**
     * Skips a null or empty path and a missing file. The delete result is not checked.
     */
    private void cleanCacheDB() {
        String dbFileName = getCacheDatabasePath();
        if (!TextUtils.isEmpty(dbFileName)) {
            File dbFile = new File(dbFileName);
            if (dbFile.exists()) {
                dbFile.delete();
            }
        }
    }

    /**
     * Updates the summary of the shared option in allOptions and returns the same object for
     * publishing.
     */
    private Option initCacheSize() {
        long cacheSize = getCacheSize();
        Option clearcaceOp = this.getOptionByKey("clearcache");
        clearcaceOp.setSummary(formatCacheValue(cacheSize));
        return clearcaceOp;
    }

    /**
     * Linear search that returns the first match, or null when no option has the key.
     */
    private Option getOptionByKey(String key) {
        for (Option option : allOptions) {
            if (option.getKey().equals(key)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Adds the cache-directory files without .nomedia, the database growth, picture files, and
     * audio files. Totals under 10 KB are shown as zero; for example, 8,000 bytes becomes 0 and
     * 12,000 stays 12,000.
     */
    private long getCacheSize() {
        String cacheDir = StorageUtils.getCacheDirectory(this).getAbsolutePath();
        long cacheSize = FileUtils.calculateFiles(this, cacheDir, new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return !filename.toLowerCase().endsWith(".nomedia");
            }
        });
        cacheSize += getCacheDBSize();
        cacheSize += PictureUtils.calculatePictureFiles(this);
        cacheSize += AudioUtils.calculateAudioFiles(this);
        if (cacheSize < 10 * 1024) {
            cacheSize = 0;
        }
        return cacheSize;
    }

    /**
     * Counts only growth beyond DB_INITIAL_SIZE (9,216 bytes). For example, a 20,000-byte file
     * counts as 10,784 and a 5,000-byte file counts as 0. A missing file or empty path counts as
     * 0.
     */
    private long getCacheDBSize() {
        long dbSize = 0;
        String dbFileName = getCacheDatabasePath();
        if (!TextUtils.isEmpty(dbFileName)) {
            File dbFile = new File(dbFileName);
            if (dbFile.exists()) {
                dbSize = dbFile.length();
                if (dbSize > DB_INITIAL_SIZE) {
                    dbSize -= DB_INITIAL_SIZE;
                } else {
                    dbSize = 0;
                }
            }
        }
        return dbSize;
    }

    /**
     * When isCacheInMemory is true, uses the app's database directory; otherwise uses a path on
     * external storage. It can return null when that folder cannot be created.
     */
    private String getCacheDatabasePath() {
        String dbFile = null;
        if (ConfigurationFactory.getSetting(this).isCacheInMemory()) {
            File dbfile = this.getDatabasePath("cache.db");
            if (dbfile != null) {
                dbFile = dbfile.getAbsolutePath();
            }
        } else {
            dbFile = this.makeSDCardFilePath("cache.db");
        }
        return dbFile;
    }

    /**
     * Chooses the unit by size. For example, 512 bytes gives the byte format with 512.0, 2,048
     * gives the KB format with 2.0, and 3,145,728 gives the MB format with 3.0.
     */
    private String formatCacheValue(double cacheSize) {
        String cacheSizeStr;
        if (cacheSize < 1024) {
            cacheSizeStr = this.getString(R.string.setting_format_B_cachesize, cacheSize);
        } else if (cacheSize > 1024 && cacheSize < 1024 * 1024) {
            cacheSizeStr = this.getString(R.string.setting_format_KB_cachesize, cacheSize / 1024);
        } else {
            cacheSizeStr = this.getString(R.string.setting_format_MB_cachesize, cacheSize / 1024 / 1024);
        }
        return cacheSizeStr;
    }

    /**
     * Builds "<SD card path>/<offline_data_path>", creates that folder, and returns
     * "<folder>/<fname>". It returns null if the folder cannot be created.
     */
    private String makeSDCardFilePath(String fname) {
        String applicationSDCardPath = ConfigurationFactory.getSetting(this).getApplicationSDCardPath();
        StringBuilder sb = new StringBuilder(applicationSDCardPath);
        sb.append(File.separator).append(this.getString(R.string.offline_data_path));

        File dir = FileUtils.createExternalFileFolder(this, sb.toString());
        if (dir == null) {
            return null;
        }
        sb = new StringBuilder(dir.getAbsolutePath());
        sb.append(File.separator).append(fname);
        return sb.toString();
    }

    @Override
    public void onNightModeChanged() {
        // Recolors the top bar, both backgrounds, and every group. This replaces the settingMain
        // color set in onCreate.
        upbarView.onNightModeChanged();
        mainview.setBackgroundColor(getResources().getColor(
                StyleUtils.getSettingBackgroundColor(this)));
        settingMain.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        updateStyle();
        onNightModeChangedCoverView();
    }

    /**
     * Only SettingGroupView children are restyled; any other child views keep their colors.
     */
    private void updateStyle() {
        int count = settingMain.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = settingMain.getChildAt(i);
            if (view instanceof SettingGroupView) {
                ((SettingGroupView) view).onNightModeChanged();
            }
        }
    }
}
