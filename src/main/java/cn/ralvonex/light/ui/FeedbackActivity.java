/*
 * Sends user feedback. Pressing the upbar confirm button checks that the feedback text isn't blank
 * and starts an async task. The task sends the contact text, the feedback, an empty version and,
 * if a user is logged in, that user's name and cookie through UpdateConnector. On completion,
 * success shows a toast and closes the screen, error code -9999 shows a feedback-failed toast, and
 * any other result goes to ClientMessageUtils.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.UpdateConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

public class FeedbackActivity extends ActivityBase implements AsyncLoadDataListener, // 按照异步方式取数据的数据监听器
        UpbarSimpleListener.OnUpbarButtonClickListener {

    protected EditText notionEditText;
    protected EditText contactEditText;
    protected ConfigurationEx configuration;
    private UpbarView upbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.feedback_main);

        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        contactEditText = (EditText) findViewById(R.id.contact);
        notionEditText = (EditText) findViewById(R.id.notioninput);

        // 设置颜色
        LinearLayout mainLiner = (LinearLayout) findViewById(R.id.feedback_main);
        int appBackgroundColor = StyleUtils.getAppBackgroundColor(this);
        mainLiner.setBackgroundColor(appBackgroundColor);
        contactEditText.setBackgroundColor(appBackgroundColor);
        notionEditText.setBackgroundColor(appBackgroundColor);

        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(this));
        contactEditText.setTextColor(mainColor);
        notionEditText.setTextColor(mainColor);

        findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object model) {
        // Both fields are read when the task runs, not when the button was pressed.
        String cmail = contactEditText.getText().toString();
        String content = notionEditText.getText().toString();
        // 给个默认的版本
        String version = "";
        String userName = null;
        String cookies = null;
        // When no user is logged in, the user name and cookie are sent as null.
        User user = LoginUserManager.getLoginUser(configuration);
        if (user != null) {
            userName = user.getUserName();
            cookies = user.getCookie();
        }
        return UpdateConnector.feedback(getApplicationContext(), cmail, content, version, userName, cookies);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object Model) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object Model, Object result) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ContextUtils.showToast(this, R.string.feedbacksuccess);
            this.finish();
        } else if (clientRecvObject != null && clientRecvObject.getErrorCode() == -9999) {
            ContextUtils.showToast(this, R.string.feedbackfault);
        } else {
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
    }

    /**
     * Returns true only when a task was started. Text made only of whitespace counts as empty and
     * shows the "required" toast.
     */
    private boolean sendResponseData() {
        String content = notionEditText.getText().toString();
        if (content == null || content.trim().length() == 0) {
            ContextUtils.showToast(this, R.string.notionrequest);
        } else {
            // The model is null because this screen makes only one kind of request, and neither
            // callback reads it.
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, null, getString(R.string.submiting));
            task.execute();
            return true;
        }
        return false;
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String identifier) {
        // 返回
        if (index == 0) {
            // The keyboard is hidden before the screen closes or the request starts.
            ContextUtils.hideSoftInput(this, notionEditText);
            this.finish();
        }
        // 确定
        else if (index == 1) {
            ContextUtils.hideSoftInput(this, notionEditText);
            sendResponseData();
        }
    }
}
