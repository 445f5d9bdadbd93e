/*
 * Shows the wallet settings: a row that opens WalletModifyPwActivity and a checkbox for paying
 * without a password. The checkbox starts from WalletHelper's stored state. Each click asks for
 * the wallet password in WalletPwDialog, and setNoPwFlag is sent in the background only after the
 * user confirms. Cancelling the dialog or getting a failed reply puts the checkbox back. A
 * successful reply updates WalletHelper only when the user dismisses the result dialog.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.WalletPwDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;

/**
 * 钱包的设置首页
 */
public class WalletSettingActivity extends ActionBarActivityBase {
    private View modifyPwLayout;
    private ConfigurationEx mConfiguration = null;
    private CheckBox mNoPwCheckbox;
    private LinearLayout mMainView;
    private View mNoPwLayout;

    /**
     * The checkbox already shows the new state when this runs, so on failure it is flipped back to
     * undo the click. setChecked does not fire the click listener, so that flip does not reopen
     * the password dialog.
     */
    private void setNoPwFlag(final String pw, final boolean isChecked) {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return WalletConnector.setNoPwFlag(WalletSettingActivity.this, user, pw, isChecked);
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object sender, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() ==
                        1) {
                    MessageDialog dlg = new MessageDialog(WalletSettingActivity.this);
                    dlg.setCancelButtonOnly();
                    dlg.setCancelButtonText(R.string.ok);
                    dlg.setTitle(R.string.update_info_success);
                    dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored flag changes only when the success dialog's button is
                            // pressed, not when the dialog is shown.
                            WalletHelper.getInstance().setWalletNoPwFlag(isChecked);
                        }
                    });
                    dlg.show();
                } else {
                    boolean b = mNoPwCheckbox.isChecked();
                    mNoPwCheckbox.setChecked(!b);
                    ClientMessageUtils.showErrorMessage(WalletSettingActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object sender) {

            }
        }, new TaskData(0), null);
        task.execute();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.main_menu_title_setting));
        displayActionBack(actionBar);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_setting);
        mConfiguration = ApplicationController.getConfiguration(this);
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        mNoPwCheckbox = (CheckBox) findViewById(R.id.no_pw_checkbox);
        modifyPwLayout = findViewById(R.id.modify_pw_layout);
        modifyPwLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(WalletSettingActivity.this, WalletModifyPwActivity.class);
                startActivity(i);
            }
        });

        mNoPwLayout = findViewById(R.id.no_password_layout);
        // Called after mMainView, modifyPwLayout and mNoPwLayout are found, because it colours all
        // three.
        onNightModeChanged();
        // Set with setChecked, which is not a click, so restoring the stored state sends no
        // request.
        mNoPwCheckbox.setChecked(WalletHelper.getInstance().isMicropaymentNoPassword());
        mNoPwCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this is the state
                // the user asked for.
                final boolean isChecked = mNoPwCheckbox.isChecked();
                WalletPwDialog dlg = new WalletPwDialog(WalletSettingActivity.this);
                dlg.show();
                dlg.setOkButtonListener(new WalletPwDialog.OnOkButtonClickListener() {
                    @Override
                    public void onClick(String pw) {
                        setNoPwFlag(pw, isChecked);
                    }
                });
                dlg.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undoes the toggle, since the user did not confirm with the password.
                        mNoPwCheckbox.setChecked(!isChecked);
                    }
                });
            }
        });
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        WidgetUtils.setBackgroudResources(new View[]{modifyPwLayout, mNoPwLayout}, StyleUtils.getListItemBgRes(this));
        WidgetUtils.setBackgroudResources(this, new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id
                .divider4}, StyleUtils.getListDivRes(this));
        WidgetUtils.setTextColor(this, new int[]{R.id.modify_pw_text, R.id.reward_set_pay_without_pw_text}, StyleUtils
                .getMainColorRes(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open option menu is closed first. The home button acts as back, and every item is
        // still passed to the superclass.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
