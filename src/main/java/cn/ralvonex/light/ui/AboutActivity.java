/*
 * Builds the about screen: onCreate inflates the layout, shows the app name with the installed
 * version, adds one SettingGroupView of options, then applies the current day or night colours.
 * Taps on those options reach onOptionChanged, which picks an action by option key: open the app
 * market, open a web page, or start an asynchronous version check. The version check runs a
 * LoadDataAsyncTaskEx with an AutoUpdateDataHelper that has this activity as its listener, and the
 * resulting SplashPlan arrives in onAutoUpdateReceived. onNightModeChanged recolours the bar,
 * background, version text and every SettingGroupView child, so the views set in onCreate must
 * exist before it runs.
 */
package cn.ralvonex.light.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.facade.AutoUpdateDataHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.UpdateApkVersionHelper;
import cn.ralvonex.light.view.SettingGroupView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.option.CheckOption;
import cn.ralvonex.option.Option;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于Activity
 */
public class AboutActivity extends ActivityExBase implements OnOptionChangedListener, UpbarSimpleListener.OnUpbarButtonClickListener, AutoUpdateDataHelper.OnAutoUpdateReceivedListener {
    private UpbarView upbarView;
    private LinearLayout mainView;
    private LinearLayout itemsView;

    /**
     * Option keys. onOptionChanged compares them case-insensitively with the key of the tapped
     * option, so each one must stay distinct from the others and from "newversion".
     */
    private static final String ABOUT_TYPE_UPDATELOG = "updatelog";
    private static final String ABOUT_TYPE_USER = "user";
    private static final String ABOUT_TYPE_GRADE = "grade";
    private static final String ABOUT_TYPE_PRIVATE = "private";

    /**
     * Shows the app name followed by the version; it is assigned in onCreate and read later by
     * displayVersionName and onNightModeChanged.
     */
    private TextView versionNameTv;
    // 应用市场详情页的协议前缀
    private static final String SCHEME_MARKET_DETAILS = "market://details?id=";

    /**
     * 显示版本信息
     */
    private void displayVersionName() {
        String title = getString(R.string.app_name);

        PackageInfo pkgInfo = ContextUtils.getPackageInfo(this, getPackageName(), 0);
        // If the package lookup returns null, an empty string is passed as the version argument,
        // so the text still shows the app name with the version resource around an empty value.
        String version = getString(R.string.version, pkgInfo != null ? pkgInfo.versionName : "");
        versionNameTv.setText(title + version);
    }

    /**
     * 更新列表样式。
     */
    private void updateUI() {
        // Looks only at the direct children of itemsView. initViews adds one SettingGroupView
        // there, and any other child type is skipped.
        int itemCount = itemsView.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = itemsView.getChildAt(i);
            if (child instanceof SettingGroupView) {
                SettingGroupView item = (SettingGroupView) child;
                item.onNightModeChanged();
            }
        }
    }

    /**
     * 处理服务端返回的更新信息
     */
    public void onAutoUpdateReceived(SplashPlan object) {
        // A null plan counts as a failed check and only shows a toast.
        if (object == null) {
            ContextUtils.showToast(this, R.string.failedtocheckversion);
            return;
        }
        if (object.isUpdateSoft()) {
            // When an update is flagged but the plan has no softVersion, nothing is shown at all.
            // Any Throwable from the dialog helper is printed and swallowed, so the screen stays
            // open.
            if (object.getSoftVersion() != null) {
                try {
                    UpdateApkVersionHelper.showUpdateVersionDialog(object, this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            ContextUtils.showToast(this, R.string.versionisnewest);
        }
    }

    /**
     * 初始化设置项信息
     */
    private void initViews() {
        // Items appear in the order they are added: check version, update log, the optional grade
        // entry, user agreement, then privacy.
        List<Option> items = new ArrayList<Option>();
        // 检查新版本（有新版本时高亮显示）
        Option checkNewVersion = new Option("newversion", ApplicationUtils.isHasNewVerion(this) ? 6 : 5);
        checkNewVersion.setTitle(getString(R.string.checknewversion));
        items.add(checkNewVersion);
        // 更新日志
        Option updatelog = new Option(ABOUT_TYPE_UPDATELOG, 5);
        updatelog.setTitle(getString(R.string.updatelogs));
        items.add(updatelog);
        // 赠人玫瑰
        if (Boolean.parseBoolean(getString(R.string.allow_scoreapp))) {
            Option grade = new Option(ABOUT_TYPE_GRADE, 5);
            grade.setTitle(getString(R.string.tograde));
            items.add(grade);
        }

        // 用户协议
        Option user = new Option(ABOUT_TYPE_USER, 5);
        user.setTitle(getString(R.string.user_agreement));
        items.add(user);

        // 隐私声明
        Option privateNote = new Option(ABOUT_TYPE_PRIVATE, 5);
        privateNote.setTitle(getString(R.string.private_agreement));
        items.add(privateNote);

        // The activity is passed in as the listener, so taps on these items are routed to
        // onOptionChanged.
        SettingGroupView itemView = new SettingGroupView(this, items, AboutActivity.this);
        itemsView.addView(itemView);

    }

    /**
     * Web pages opened through ActivityBuilder.showWebActivity from onOptionChanged.
     */
    private static final String URL_PRIVATE = "http://service.forum.example/m/html/rule/privacy.html";

    private static final String URL_HELP = "http://www.forum.example/mobile/help/help-android.htm";

    private static final String URL_USER = "http://service.forum.example/m/html/rule/regist.html";

    private static final String URL_UPDATELOG = "http://www.forum.example/mobile/help/whatsnew-android.htm";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Pads the root view for an immersive status bar before any colours are applied.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.mainview));

        mainView = (LinearLayout) findViewById(R.id.mainview);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        itemsView = (LinearLayout) findViewById(R.id.itemsview);

        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        // versionNameTv must be assigned before displayVersionName and onNightModeChanged, which both use it
        // without a null check.
        this.versionNameTv = (TextView) this.findViewById(R.id.version_name);
        displayVersionName();

        initViews();
        // Runs once at startup so the first frame matches the current mode. It must come after
        // initViews, because it recolours the SettingGroupView that initViews adds.
        onNightModeChanged();
    }

    /**
     * 响应选项单击事件
     */
    public void onOptionChanged(View view, Option option) {
        // Most keys are compared ignoring case, but "newversion" and "feedback" must match
        // exactly.
        String type = option.getKey();
        if (type.equalsIgnoreCase("autoversioncheck")) { // 自动检测新版本
            if (option instanceof CheckOption) {
                CheckOption checkOption = (CheckOption) option;
                // Flips the stored value and then writes the flipped value both to the option and
                // to the user configuration.
                boolean currentVal = !checkOption.getValue();
                checkOption.setValue(currentVal);
                // 配置在配置文件中
                RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
                config.setAutoVersionCheck(currentVal);
            }
        } else if (type.equalsIgnoreCase(ABOUT_TYPE_GRADE)) { // 赠予玫瑰
            try {
                // The URI is the market details prefix plus this app's package name. If no
                // installed app handles it, startActivity throws ActivityNotFoundException and a
                // short toast is shown instead.
                Uri uri = Uri.parse(SCHEME_MARKET_DETAILS + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AboutActivity.this, R.string.marketnotfound, Toast.LENGTH_SHORT).show();
            }
        } else if (type.equalsIgnoreCase(ABOUT_TYPE_UPDATELOG)) { // 更新日志
            ActivityBuilder.showWebActivity(AboutActivity.this, URL_UPDATELOG, WebViewActivity.WebViewEnum.UPDATELOG);
        } else if (type.equalsIgnoreCase(ABOUT_TYPE_USER)) { // 用户协议
            ActivityBuilder.showWebActivity(AboutActivity.this, URL_USER, WebViewActivity.WebViewEnum.UPDATELOG);
        } else if (type.equalsIgnoreCase(ABOUT_TYPE_PRIVATE)) { // 隐私条约
            ActivityBuilder.showWebActivity(AboutActivity.this, URL_PRIVATE, WebViewActivity.WebViewEnum.UPDATELOG);
        } else if (type.equals("newversion")) { // 更新版本
            ConfigurationEx configurationEx = ApplicationController.getConfiguration(this);
            // The helper is built with this activity as its callback, so when the task finishes
            // the result lands in onAutoUpdateReceived.
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configurationEx, new AutoUpdateDataHelper(this, this));
            task.execute();
        } else if (type.equals("feedback")) { // 意见反馈
            ActivityBuilder.showFeedbackActivity(this);
        }
    }

    /**
     * 响应更换皮肤事件
     */
    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        // Text colour comes from the mode-specific main colour resource. Because of this line,
        // versionNameTv must be assigned before the first call.
        versionNameTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        updateUI();
    }

    /**
     * 响应Topbar中触摸事件
     */
    public void onUpbarButtonClick(View v, int buttonId, String windowType) {
        // Button id 0 is the back button on the bar and closes the screen; other ids are ignored.
        switch (buttonId) {
            case 0:
                finish();
                break;
        }

    }
}
