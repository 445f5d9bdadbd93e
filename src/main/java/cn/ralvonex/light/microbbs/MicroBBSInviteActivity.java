/*
 * Shows a screen for inviting the chosen friends to a microbbs. The microbbs and the friend list
 * arrive as serialized intent extras and are turned into a names line and a prefilled invitation
 * message. The send button runs an async load whose background step joins the friend ids and calls
 * the invite connector. On success the screen shows a toast, returns RESULT_OK to its caller and
 * closes; on failure it shows the error and stays open so the user can try again.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * 邀请微论
 *
 */
public class MicroBBSInviteActivity extends ActivityExBase implements AsyncLoadDataListenerEx, View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    private UpbarView mUpbarView;
    private View mainView;
    private LinearLayout mInfoLayout;
    private View mDiv1;
    private Button btnSend;
    private TextView tvFriends;
    private EditText etContent;
    private Configuration configuration;
    private MicrobbsBo microbbsBo;
    /**
     * Friends passed in by the caller under "constant_user". Each element is cast to
     * RalvonexUserBo for both names and ids, so every entry must be of that type. The field stays
     * null until onCreate reads the extra, and initView needs it set.
     */
    private List<Entity> selectedFriends = null;

    private void initView() {
        mainView = findViewById(R.id.main);
        mInfoLayout = (LinearLayout) findViewById(R.id.info_layout);
        mDiv1 = findViewById(R.id.div1);

        mUpbarView = (UpbarView) findViewById(R.id.upbar);
        mUpbarView.setUpbarCallbackListener(this);
        tvFriends = (TextView) findViewById(R.id.tvfriends);
        etContent = (EditText) findViewById(R.id.etcontent);
        // The hint string places the logged-in user's name and the microbbs name into the default
        // invitation text, which the user may edit or send as it is.
        etContent.setText(getString(R.string.invited_mircobbs_hint, LoginUserManager.getLoginUserName(configuration),
                microbbsBo.getName()));
        btnSend = (Button) findViewById(R.id.btnsend);
        btnSend.setOnClickListener(this);

        // Each name is followed by a semicolon, so friends A and B give "A;B;" with the trailing
        // separator kept. An empty list shows empty text.
        String names = "";
        for (Entity entity : selectedFriends) {
            names += ((RalvonexUserBo) entity).getName() + ";";
        }
        tvFriends.setText(names);
        // 该权限下邀请内容不可编辑
        if (microbbsBo.getPermission() == 3) {
            etContent.setFocusable(false);
            etContent.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnsend) {
            // No load data is passed, since this screen runs only one kind of task. The loading
            // string is handed to the task as its progress text.
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, null,
                    getResources().getString(R.string.loading));
            task.execute();
            UserEventStatistics.stateBulusEvent(this, R.string.stat_microbbs_station_invited);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbs_invite);
        configuration = ApplicationController.getConfiguration(this);
        Intent intent = getIntent();
        microbbsBo = (MicrobbsBo) intent.getSerializableExtra("constant_data");
        selectedFriends = (List<Entity>) intent.getSerializableExtra("constant_user");
        initView();
        onNightModeChanged();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object loadData, Object... values) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object loadData) {
        // The text is read when the send happens, so edits made after the screen opened are
        // included.
        String content = etContent.getText().toString();
        String ids = "";
        for (Entity entity : selectedFriends) {
            ids += ((RalvonexUserBo) entity).getId() + ",";
        }
        // Drops the trailing comma left by the loop: ids 11 and 12 build "11,12," and become
        // "11,12". With no friends the string is empty, and substring(0, 0) avoids a negative end
        // index.
        ids = ids.substring(0, (ids.length() > 0 ? ids.length() - 1 : 0));

        return SecretMicrobbsConnector.invite(this, microbbsBo.getId(), ids, content,
                LoginUserManager.getLoginUser(configuration));
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadData) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loadData, Object object) {
        // The value is whatever onGetAsyncLoadData returned from the invite call. isSuccess
        // decides between closing the screen and showing the server's error message.
        ClientRecvObject clientRecvObject = (ClientRecvObject) object;
        if (clientRecvObject.isSuccess()) {
            ContextUtils.showToast(getApplicationContext(), R.string.invited_mircobbs_success);
            // RESULT_OK tells the launching activity that the invitation went through, and it is
            // set before finish() closes the screen.
            MicroBBSInviteActivity.this.setResult(RESULT_OK);
            finish();
        } else {
            ClientMessageUtils.showErrorMessage(MicroBBSInviteActivity.this, clientRecvObject);
        }
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the day or night colors to every styled view. onCreate calls it only after
        // initView, so all the views it touches already exist.
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mUpbarView.onNightModeChanged();
        mInfoLayout.setBackgroundResource(StyleUtils.getMicrobbsInviteInfoBg(this));
        mDiv1.setBackgroundResource(StyleUtils.getSectionLine(this));
        tvFriends.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        etContent.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        // Only the left upbar button is handled. It closes the screen without sending and without
        // setting a result.
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        }
    }
}
