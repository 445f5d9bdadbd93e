/*
 * Sends a friend request to the user passed in the launching intent on behalf of the logged-in
 * user. onCreate closes the screen at once if either user is missing, then pre-fills a disabled
 * text box with a summary built from the logged-in user's name. The upbar's post button runs
 * onClickPost, which starts an async task; the task calls back into onGetAsyncLoadData with the
 * message text and then into onGetAsyncLoadDataCompleted with the server's reply. A successful
 * reply closes the screen, and a failed one shows the server's error.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

/**
 * 加好友请求类
 */
public class FriendRequestActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AsyncLoadDataListener {

    private UpbarView upbarView;
    private EditText editContent;
    private User user;
    private ConfigurationEx configuration = null;
    private User loginedUser = null;

    /**
     * 加好友
     */
    private void onClickPost() {
        editContent.requestFocus();
        ContextUtils.hideSoftInput(this, editContent);
        String content = editContent.getText().toString();
        // Blank text stops the request with a toast, so no task is started and the screen stays
        // open.
        if (StringUtils.isBlank(content)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }

        // The message text is handed to the task as its data and comes back as the data argument
        // of onGetAsyncLoadData.
        new LoadDataAsyncTaskEx(this, configuration, this, content, getString(R.string.submiting)).execute();
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String type) {
        // Button id 1 posts the request and id 0 closes the screen; other ids are ignored.
        if (buttonId == 1) {
            ContextUtils.hideSoftInput(this, editContent);
            onClickPost();
        } else if (buttonId == 0) {
            ContextUtils.hideSoftInput(this, editContent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        user = (User) getIntent().getSerializableExtra("constant_user");
        // Both the target user and the logged-in user are required by the request call, so the
        // screen finishes before any view is set up when either is missing.
        if (user == null) {
            this.finish();
            return;
        }
        loginedUser = LoginUserManager.getLoginUser(configuration);
        if (null == loginedUser) {
            this.finish();
            return;
        }
        setContentView(R.layout.friend_request);
        editContent = (EditText) this.findViewById(R.id.content);
        // The box is not editable, so the request is always sent with the pre-filled summary text.
        editContent.setEnabled(false);
        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // Filled only on a fresh start; after recreation the EditText keeps the text it already
        // had.
        if (savedInstanceState == null) {
            editContent.setText(getString(R.string.friend_request_summary, loginedUser.getUserName()));
        }
        onNightModeChanged();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        String content = (String) data;
        // The target is identified by its login id, and the sender is the logged-in user captured
        // in onCreate.
        return RelationConnector.addFriendRequest(this, content, user.getLoginId(), loginedUser);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        ClientRecvObject recvObject = (ClientRecvObject) result;
        // Success shows a confirmation and closes the screen, while failure keeps the screen open
        // so the user can try again.
        if (recvObject.isSuccess()) {
            ContextUtils.showToast(this, R.string.send_friend_request_success);
            finish();
        } else {
            ClientMessageUtils.showErrorMessage(this, recvObject);
        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // Also runs at the end of onCreate, after both views have been found, because it
        // dereferences upbarView and editContent.
        editContent.setTextColor(getResources().getColor( StyleUtils.getMainColorRes(this)));
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
    }
}
