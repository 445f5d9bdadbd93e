/*
 * Confirms and then deletes the logged-in account. The confirm button opens a MessageDialog.
 * Choosing the confirm option starts a LoadDataAsyncTaskEx, whose onGetAsyncLoadData calls
 * killAccount for the current user. On success, onGetAsyncLoadDataCompleted opens the login screen
 * in a new, cleared task; otherwise it shows an error.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 注销当前账号确认界面
 */
public class AccountKillConfirmActivity extends ActivityExBase implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListener {

    /**
     * Set in onCreate and used to look up the current user when the deletion request is made.
     */
    private ConfigurationEx configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_kill_confirm);
        configuration = ApplicationController.getConfiguration(this);

        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(AccountKillConfirmActivity.this, findViewById(R.id.root));

        findViewById(R.id.confirm_btn).setOnClickListener(this);

        UpbarView upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only confirm_btn is given this listener, so every click here opens the confirmation
        // dialog.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.kill_account_confirm_hint);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 表示确认按钮
                if (which == 1) {
                    // The task is started with a null tag, because onGetAsyncLoadData has only one
                    // job and ignores the tag.
                    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(AccountKillConfirmActivity.this, configuration, AccountKillConfirmActivity.this, null, getString(R.string.load_data_2));
                    loadDataAsyncTask.execute();
                }
            }
        });
        dialog.show();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object dataTag) {
        // Sends the current login user to the server unchanged, even if that user is null.
        return RalvonexAccountConnector.killAccount(AccountKillConfirmActivity.this, LoginUserManager.getLoginUser(configuration));
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object dataTag, Object ret) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) ret;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            // Only a non-null, successful reply leaves the screen.
            exitApp();
        } else {
            if (clientRecvObject != null) {
                // A failed reply has its server message replaced with a fixed text before it is
                // shown. A null reply is passed straight to showErrorMessage.
                clientRecvObject.setMessage("注销用户失败，请联系客服解决此问题！");
            }
            ClientMessageUtils.showErrorMessage(AccountKillConfirmActivity.this, clientRecvObject);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object dataTag) {

    }

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void onUpbarButtonClick(View v, int buttonId, String windowType) {
        switch (buttonId) {
            case 0:
                finish();
                break;
        }
    }

    private void exitApp() {
        UserEventStatistics.stateMaJiaEvent(this, R.string.stat_settings_killcurrentaccount);
        Intent intent = new Intent(AccountKillConfirmActivity.this, LoginActivity.class);
        // Passes show_login_type = 1 to LoginActivity, which reads it to decide how to show the
        // login screen.
        intent.putExtra("show_login_type", 1);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so back
        // navigation cannot return to screens for the deleted account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AccountKillConfirmActivity.this.startActivity(intent);
    }
}
