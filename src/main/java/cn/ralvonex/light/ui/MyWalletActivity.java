/*
 * Shows the logged-in user's two wallet balances and puts wallet actions behind phone verification
 * and a wallet password. onCreate binds the views, starts one background load of type 0 and
 * applies the theme. onGetAsyncLoadData fetches both account records and publishes each one under
 * KEY_TYB or KEY_REWAED, and onAsyncLoadUpdateDataProcess uses that key to choose which balance
 * view to update. The query button, the recharge button and the reward-settings menu item all call
 * isValidated first, which may show a dialog instead of going on. A successful recharge or
 * account-opening result triggers a quiet reload of the balances.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

public class MyWalletActivity extends ActionBarActivityBase implements View.OnClickListener, AsyncLoadDataListenerEx {

    /**
     * Tags sent with each progress update, so onAsyncLoadUpdateDataProcess knows whether values[1]
     * holds the Tyb account or the reward account.
     */
    private static final String KEY_TYB = "key_tyb";
    private static final String KEY_REWAED = "key_reward";

    /**
     * Request codes matched in onActivityResult; either one leads to a reload on RESULT_OK.
     */
    private static final int REQUESTCODE_RECHARGE = 100;
    private static final int REQUESTCODE_OPENTYBACCOUNT = 101;

    private ConfigurationEx mConfiguration = null;

    private LinearLayout mMainView;
    private LinearLayout mContentView;
    private TextView mTybType;
    private TextView mRewardType;
    private TextView mTybNum;
    private TextView mRewardNum;
    private RelativeLayout mTybInfo_Layout;
    private RelativeLayout mRewardInfo_Layout;

    private Button mQueryBtn;
    private Button mRechargeBtn;
    private View mDivider1;
    private View mDivider2;
    private View mDivider3;
    /**
     * Set by every isValidated call that gets past the network and mobile-record checks; it stays
     * false until then.
     */
    private boolean mHasWalletPw;

    // 判断是否手机认证和是否设置钱包密码
    private boolean isValidated() {
        // When offline, the check fails at once with a toast and no dialog; a missing mobile
        // record also fails, with no dialog at all.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return false;
        }
        boolean hasMobile = false;
        UserMobile userMobile = WalletHelper.getInstance().getUserMobile();
        if (userMobile == null) return false;
        // The mobile flag counts only when the cached record belongs to the user who is logged in
        // now; otherwise hasMobile stays false and the verification warning is shown.
        if (LoginUserManager.getLoginUser(mConfiguration).getLoginId() == userMobile.getUser().getLoginId()) {

            hasMobile = userMobile.isMobile();
        }
        mHasWalletPw = WalletHelper.getInstance().hasWalletPw();
        // A missing verification takes priority and shows the warning with a single OK button;
        // only a verified user without a password gets the set-password prompt.
        if (!hasMobile || !mHasWalletPw) {
            MessageDialog dialog = new MessageDialog(this);
            int resid = R.string.reward_no_mobile_warn;
            if (!hasMobile) {
                dialog.setCancelButtonOnly();
                dialog.setCancelButtonText(R.string.ok);
            } else if (!mHasWalletPw) {
                resid = R.string.reward_set_password_warn;
                dialog.setOkButtonText(R.string.reward_set_password);
            }
            dialog.setTitle(resid);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Item 0 closes the dialog with no action; any other item opens the wallet
                    // password screen.
                    if (item == 0) {
                        return;
                    }
                    Intent intent = new Intent(MyWalletActivity.this, WalletPwSettingActivity.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
        // True only when both checks pass, so callers go on silently, and on failure the dialog is
        // the only feedback.
        return hasMobile && mHasWalletPw;
    }

    /**
     * Always queues a type-0 task and returns true; fore decides whether a loading message is
     * passed, and every call here passes false, so no message is shown.
     */
    private boolean loadData(boolean fore) {
        TaskData param = new TaskData(0);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, param, fore ? getString(R.string.loading) : null);
        task.execute();
        return true;
    }

    // 获取天涯币账户信息后，更新视图
    private void updateTybInfo(TybAccountInfoBo tybAccountInfo) {
        mTybNum.setText(tybAccountInfo.getTybBalance());
    }

    // 获取赏金账户信息后，更新视图
    private void updateRewardInfo(ShangJinAccountInfoBo shangJinAccountInfo) {
        // The concatenation gives setText a string, whatever numeric type getBalance returns.
        mRewardNum.setText(shangJinAccountInfo.getBalance() + "");
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.slidingmenu_wallet));
        displayActionBack(ab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful recharge the balances are fetched again; any other result changes
        // nothing.
        if (requestCode == REQUESTCODE_RECHARGE) {
            if (resultCode == Activity.RESULT_OK) {
                loadData(false);
            }
        } else if (requestCode == REQUESTCODE_OPENTYBACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                // Opening the Tyb account shows the content section before the reload, instead of
                // waiting for the published account info.
                mContentView.setVisibility(View.VISIBLE);
                loadData(false);
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        TaskData data = (TaskData) param;
        // values[0] is the key and values[1] is the account object, in the same order as the
        // publishProcessData calls in onGetAsyncLoadData.
        Object type = values[0];
        if (data.getType() == 0) {
            if (KEY_TYB.equals(type)) {
                TybAccountInfoBo tybAccountInfo = (TybAccountInfoBo) values[1];
                // A null or unopened Tyb account leaves the content section and the balance text
                // untouched.
                if (tybAccountInfo != null && tybAccountInfo.isOpenAcctount()) {
                    // 已开通天涯币账户时，展示的数据
                    mContentView.setVisibility(View.VISIBLE);
                    updateTybInfo(tybAccountInfo);
                }
            } else if (KEY_REWAED.equals(type)) {
                ShangJinAccountInfoBo shangJinAccountInfo = (ShangJinAccountInfoBo) values[1];
                // The reward result is passed on without any open-account check.
                updateRewardInfo(shangJinAccountInfo);
            }
        }
    }
    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    /**
     * The completion result is always null, so nothing happens here; all view updates arrive
     * through the progress callback.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {

    }
    @Override
    public void onClick(View v) {
        // Both buttons go through this check, so an unverified user sees the dialog instead of
        // either screen.
        if (!isValidated()) return;
        switch (v.getId()) {
            case R.id.query_btn:
                Intent i = new Intent(this, WalletQueryActivity.class);
                startActivity(i);
                break;
            case R.id.recharge_btn:
                Intent intent = new Intent(this, RechargeTybActivity.class);
                // Started for a result so that a successful recharge refreshes the shown balance.
                startActivityForResult(intent, REQUESTCODE_RECHARGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mywallet);
        SystemBarCompatUtils.setTranslucent(this);
        mConfiguration = ApplicationController.getConfiguration(this);
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        mTybInfo_Layout = (RelativeLayout) findViewById(R.id.wallet_tyb_item);
        mRewardInfo_Layout = (RelativeLayout) findViewById(R.id.wallet_reward_item);
        mContentView = (LinearLayout) findViewById(R.id.ll_content);
        mTybType = (TextView) findViewById(R.id.tyb);
        mRewardType = (TextView) findViewById(R.id.reward);
        mTybNum = (TextView) findViewById(R.id.tyb_num);
        mRewardNum = (TextView) findViewById(R.id.reward_num);
        mDivider1 = findViewById(R.id.divider1);
        mDivider2 = findViewById(R.id.divider2);
        mDivider3 = findViewById(R.id.divider3);
        mQueryBtn = (Button) findViewById(R.id.query_btn);
        mRechargeBtn = (Button) findViewById(R.id.recharge_btn);
        mQueryBtn.setOnClickListener(this);
        mRechargeBtn.setOnClickListener(this);
        // 加载数据
        loadData(false);
        // Must run after every lookup above, because it styles those fields directly.
        onNightModeChanged();
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_common, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_mywallet, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object param) {
        int initTag = ((TaskData) param).getType();
        // Both requests use the same login user; each result is published only when the response
        // is non-null and successful, so a failed call leaves its balance as it was.
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        if (initTag == 0) {
            // 天涯币账户
            ClientRecvObject tybAccountInfoResult = TybConnector.getTybAccountInfo(this, loginUser);
            if (tybAccountInfoResult != null && tybAccountInfoResult.isSuccess()) {
                TybAccountInfoBo tybAccountInfo = (TybAccountInfoBo) tybAccountInfoResult.getClientData();
                asyncTask.publishProcessData(KEY_TYB, tybAccountInfo);
            }
            // 赏金账户
            ClientRecvObject shangJinAccountInfoResult = RewardConnector.getAccountInfoByUserId(this, loginUser.getLoginId(), loginUser);
            if (shangJinAccountInfoResult != null && shangJinAccountInfoResult.isSuccess()) {
                ShangJinAccountInfoBo shangJinAccountInfo = (ShangJinAccountInfoBo) shangJinAccountInfoResult.getClientData();
                asyncTask.publishProcessData(KEY_REWAED, shangJinAccountInfo);
            }
        }
        // Returns null; data reaches the views only through the published progress values.
        return null;
    }

    @Override
    public void onNightModeChanged() {
        // Recolors views that onCreate already bound, so it can run again on a mode switch but
        // never before those lookups.
        applyThemeWithConfigArg();
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        mTybInfo_Layout.setBackgroundResource(StyleUtils.getCommonItemBgRes(this));
        mRewardInfo_Layout.setBackgroundResource(StyleUtils.getCommonItemBgRes(this));
        mRewardType.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mRewardNum.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        mDivider1.setBackgroundResource(StyleUtils.getListDivRes(this));
        mDivider2.setBackgroundResource(StyleUtils.getListDivRes(this));
        mDivider3.setBackgroundResource(StyleUtils.getListDivRes(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the option menu before any item is handled.
        if (getOptionMenu() != null) getOptionMenu().close();
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.menu_reward_set) { // 如果是悬赏设置菜单
            if (isValidated()) {
                // 如果是手机认证并且已经设置了密码的，那么就进入悬赏设置页面
                Intent intent = new Intent(this, WalletSettingActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
