/*
 * Shows the account management screen: change password, verify phone, user agreement and privacy
 * entries, each of which opens WebViewActivity. onCreate inflates the layout, wires the views and
 * upbar in initView, then applies day or night colours. onClick handles each entry the same way:
 * it records a statistics event, stops with a toast if there is no network connection, and
 * otherwise starts WebViewActivity with a URL extra and a type extra taken from
 * WebViewActivity.WebViewEnum.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 账号管理Activity
 */
public class AccountActivity extends ActivityExBase implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    private static final int REQ_CODE_FORM_DELETE_CURRENT_USER = 0x10;
    private View mDivider1;
    private View mDivider2;
    private View mDivider3;
    private LinearLayout mainView;
    private TextView tvChangePass;
    private TextView tvSwitch;
    private TextView tvUserAgreement;
    private TextView tvAgreementPrivacy;
    private TextView tvVarifyPhone;
    private UpbarView upbarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manage_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        initView();
        onNightModeChanged();
    }

    /**
     * Must run before onNightModeChanged, which uses the views found here without null checks.
     */
    private void initView() {
        initUparView();
        tvChangePass = (TextView) findViewById(R.id.tv_change_password);
        tvChangePass.setOnClickListener(this);
        tvVarifyPhone = (TextView) findViewById(R.id.tv_varify_phone);
        tvVarifyPhone.setOnClickListener(this);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        tvUserAgreement.setOnClickListener(this);
        tvAgreementPrivacy = (TextView) findViewById(R.id.tv_agreement_privacy);
        tvAgreementPrivacy.setOnClickListener(this);
        mDivider2 = findViewById(R.id.divider2);
        mDivider3 = findViewById(R.id.divider3);
        mainView = (LinearLayout) findViewById(R.id.main);
    }

    private void initUparView() {
        upbarView = (UpbarView) this.findViewById(R.id.topbar);
        upbarView.setUpbarCallbackListener(this);
        // The left button shows a back image; both right-side buttons are hidden.
        upbarView.setLeftButtonStatus(UpbarView.UpbarButtonStatus.back);
        upbarView.setLeftButtonType(UpbarView.UpbarButtonType.image);
        upbarView.setWindowTitle(R.string.myaccount);
        upbarView.getBtLeftTextButton().setVisibility(View.VISIBLE);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        upbarView.setRightSecondButtonStatus(UpbarView.UpbarButtonStatus.none);
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // The bar is refreshed after its colours change.
        upbarView.refreshUI();
        tvChangePass.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        tvVarifyPhone.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        // Only dividers 2 and 3 are recoloured here; both are looked up in initView.
        mDivider2.setBackgroundResource(StyleUtils.getListDivRes(this));
        mDivider3.setBackgroundResource(StyleUtils.getListDivRes(this));
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
    }

    /**
     * Button id 0, the back button, closes the screen.
     */
    @Override
    public void onUpbarButtonClick(View v, int buttonId, String windowType) {
        switch (buttonId) {
            case 0:
                finish();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each case puts the URL under "constant_webview_url" and the enum's value() under
        // "constant_webview_type" on the intent.
        switch (v.getId()) {
            case R.id.tv_change_password:
                // The statistics event is recorded before the network check, so taps made while
                // offline are counted too.
                UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_account_changepassword);
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("constant_webview_url", "https://passport.forum.example/m/safe/password.do?f=a");
                // The password page is opened with the CHANGEPASSWORD type.
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.CHANGEPASSWORD.value());
                startActivity(intent);
                break;
            case R.id.tv_user_agreement:// 用户协议
                UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_user_agreement);
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }
                Intent webviewAgreement = new Intent(this, WebViewActivity.class);
                webviewAgreement.putExtra("constant_webview_url", "http://service.forum.example/m/html/rule/regist.html");
                webviewAgreement.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.CHANGEPASSWORD.value());
                startActivity(webviewAgreement);
                break;
            case R.id.tv_agreement_privacy:// 信息隐私协议
                UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_agreement_privacy);
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }
                Intent webviewPrivacyAgreement = new Intent(this, WebViewActivity.class);
                webviewPrivacyAgreement.putExtra("constant_webview_url", "http://service.forum.example/m/html/rule/privacy.html");
                webviewPrivacyAgreement.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.CHANGEPASSWORD.value());
                startActivity(webviewPrivacyAgreement);
                break;
            // In this case the order is reversed: the network check comes first, so the event is
            // recorded only when the page will actually open.
            case R.id.tv_varify_phone:// 验证手机
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }
                UserEventStatistics.stateSettingsEvent(this, R.string.stat_settings_account_varify_phone);
                Intent webviewVarifyPhone = new Intent(this, WebViewActivity.class);
                webviewVarifyPhone.putExtra("constant_webview_url", "http://passport.forum.example/m/identity/mobile.do?f=a");
                // The phone verification page uses the WEB type.
                webviewVarifyPhone.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                startActivity(webviewVarifyPhone);
                break;
        }
    }
}
