/*
 * Loads two lists from UserDBDataManager, stored logged-in users and saved account entries, into
 * one AccountListAdapter. The adapter also gets this activity as the click listener for each row's
 * button. Once the current account has changed, every path ends in finish() with RESULT_OK. Those
 * paths are row taps, the add and exit buttons, and results from the login and main-account
 * screens. Logging in with a stored user runs LoginAsyncHelper, whose callbacks act only on
 * success.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.facade.login.LoginAsyncHelper;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.AccountListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

/**
 * 切换账号: the accounts logged in on this device and the other accounts known on it. A tap on
 * a stored account logs in with it (ssl/login.do with its saved session); "add account" opens the
 * login form; "exit" logs the current account out. A row's right button deletes a plain account, or
 * opens a stored account's main-account setting. A change of account ends with RESULT_OK.
 */
public class AccountManagementActivity extends ActivityExBase implements View.OnClickListener,
        LoginAsyncHelper.LoginAysncCallBackListener {

    /**
     * Request code shared by the login form and the main-account screen; a RESULT_OK from either
     * one closes this screen with RESULT_OK too.
     */
    private static final int REQ_CODE_LOGIN = 1;

    private ConfigurationEx mConfiguration;
    private ListView mListView;
    private AccountListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        mConfiguration = ApplicationController.getConfiguration(this);
        mListView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.account_management_add).setOnClickListener(this);
        findViewById(R.id.account_management_exit).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stored user is switched to directly, while a saved account entry opens the
                // login form instead.
                Object item = mAdapter.getItem(position);
                if (item instanceof UserStoreBo) {
                    switchTo((UserStoreBo) item);
                } else if (item instanceof UserAccount) {
                    ActivityBuilder.showLoginActivityForResult(AccountManagementActivity.this, 2, REQ_CODE_LOGIN);
                }
            }
        });
        loadAccounts();
    }

    private void loadAccounts() {
        // Each call rebuilds the adapter from the database, which is how a deleted entry
        // disappears from the list.
        List<UserStoreBo> users = UserDBDataManager.getUserList(this);
        List<UserAccount> accounts = UserDBDataManager.getUserAccountList(this, false, null);
        mAdapter = new AccountListAdapter(this, users, accounts, mConfiguration, this);
        mListView.setAdapter(mAdapter);
        // Exit is offered only while someone is logged in.
        findViewById(R.id.account_management_exit).setVisibility(
                LoginUserManager.getLoginUser(mConfiguration) == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The account already logged in is left as it is.
     */
    private void switchTo(UserStoreBo userStoreBo) {
        User user = userStoreBo.getUser();
        if (user == null) {
            return;
        }
        String loginUserName = LoginUserManager.getLoginUserName(mConfiguration);
        // Names are compared ignoring case, so the same name in another case counts as the current
        // account, and the screen just closes.
        if (loginUserName != null && loginUserName.equalsIgnoreCase(userStoreBo.getUserName())) {
            finish();
            return;
        }
        LoginAsyncHelper loginAsyncHelper = new LoginAsyncHelper(this, mConfiguration, user, this);
        // LoadDataAsyncTaskEx shows the logining text while the helper runs; the outcome arrives
        // through onLoginSuccessed or onLoginFailed.
        loginAsyncHelper.execute(new LoadDataAsyncTaskEx(this, loginAsyncHelper, null, getString(R.string.logining)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_management_add) {
            ActivityBuilder.showLoginActivityForResult(this, 2, REQ_CODE_LOGIN);
        } else if (v.getId() == R.id.account_management_exit) {
            // After logout, listeners are told of the status change before the screen returns
            // RESULT_OK.
            UserUtils.logout(this, mConfiguration);
            EventHandlerManager.getInstance().notifyLoginStatusChanged();
            setResult(RESULT_OK);
            finish();
        } else if (v.getTag() instanceof UserAccount) {
            UserDBDataManager.deleteUserAccount(this, (UserAccount) v.getTag());
            loadAccounts();
        } else if (v.getTag() instanceof UserStoreBo) {
            Intent intent = new Intent(this, SetMainAccountActivity.class);
            intent.putExtra(SetMainAccountActivity.IN_PARAM_USER, (UserStoreBo) v.getTag());
            startActivityForResult(intent, REQ_CODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoginSuccessed(User user) {
        // The user becomes the global current user before listeners are notified, so handlers of
        // the status change already see the new user.
        Global.UserInfo.CurrentUser = user;
        EventHandlerManager.getInstance().notifyLoginStatusChanged();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginAsyncProcessing(User user) {
    }

    @Override
    public boolean onLoginFailed(Context context, ClientRecvObject clientRecvObject, User preUser) {
        // On a failed login the screen stays open and false is returned to LoginAsyncHelper.
        return false;
    }

    @Override
    public void onLoginFailedExcutedBg(ClientRecvObject clientRecvObject, User preUser) {
    }

    @Override
    public void onBindingMobile(User user) {
    }

    @Override
    public void onNightModeChanged() {
    }
}
