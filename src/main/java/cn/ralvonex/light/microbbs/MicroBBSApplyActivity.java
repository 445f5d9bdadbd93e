/*
 * Lets the logged-in user join a micro-BBS or send a request to join it, using the MicrobbsBo
 * passed as the "constant_data" extra. The MicrobbsBo's permission drives the flow: 1 joins
 * directly, any other value submits the typed text as an application, and 3 also prefills that
 * text with the last login user name. Pressing the join button or the right upbar button starts a
 * LoadDataAsyncTaskEx with this activity as listener. Its load callback calls MicrobbsConnector,
 * and its completion callback either reports the outcome or closes the screen with RESULT_OK. A
 * TextWatcher keeps the text within 100 bytes as counted in GBK.
 */
package cn.ralvonex.light.microbbs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 加入微吧（尚未开启的微吧、需申请的敏感微吧、已开启直接加入）
 * 
 */
public class MicroBBSApplyActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {
    /**
     * Upper limit on the apply text in GBK bytes, not characters: an ASCII letter counts 1 byte
     * and a Chinese character 2, so 100 letters or 50 Chinese characters fill it.
     */
    private static final int MaxNum = 100;
    private View mMainLayout;
    private UpbarView mUpbarView;
    private TextView mExplainTv;
    private EditText etContent;
    private TextView mSendBtn;
    private ImageView mDeleteBtn;
    private Configuration configuration;
    private MicrobbsBo microbbsBo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbs_apply);
        configuration = ApplicationController.getConfiguration(this);
        // Read before initView, which dereferences microbbsBo to check its permission.
        microbbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        initView();
        onNightModeChanged();
    }

    private void initView() {
        mMainLayout = findViewById(R.id.main);
        mUpbarView = (UpbarView) findViewById(R.id.upbar);
        mUpbarView.setUpbarCallbackListener(this);
        mExplainTv = (TextView) findViewById(R.id.content_explain);
        mSendBtn = (TextView) findViewById(R.id.join_btn);
        mSendBtn.setOnClickListener(this);
        mDeleteBtn = (ImageView) findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.etcontent);
        etContent.addTextChangedListener(mContentTextWatcher);
        // permission 3: application needed, prefill the apply text
        if (microbbsBo.getPermission() == 3) {
            String lastLoginUserName = configuration.getLastLoginUser();
            // Fills the user name into a string resource template; the cursor is then put after
            // the text so typing continues at its end.
            String sourceContent = getString(R.string.sec_microbbs_applycontent, lastLoginUserName);
            etContent.setText(sourceContent);
            etContent.setSelection(sourceContent.length());
        }

    }

    // permission 1: microbbs is open and can be joined directly
    private boolean isOpenedMicroBBS() {
        return microbbsBo.getPermission() == 1;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The join button starts the same submission as the right upbar button; the text travels
        // in TaskData so the load callback can read it back via getObjectData.
        if (resId == R.id.join_btn) {
            String applyContent = etContent.getText().toString();
            new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(0,
                    applyContent), getString(R.string.loading)).execute();
        } else if (resId == R.id.delete_btn) {
            etContent.setText("");
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object obj) {
        // Receives the TaskData built in onClick or onUpbarButtonClick; the returned object must
        // be a ClientRecvObject, since onGetAsyncLoadDataCompleted casts its result to that type.
        TaskData taskData = (TaskData) obj;
        // Open micro-BBSes are joined directly and the typed text is not sent.
        if (isOpenedMicroBBS()) {
            return MicrobbsConnector.joinMicrobbs(this, microbbsBo.getId(), LoginUserManager.getLoginUser(configuration));
        }
        String applyContent = (String) taskData.getObjectData();
        // Turns null or empty input into an empty string, so the connector receives a non-null
        // text on this path.
        applyContent = TextUtils.isEmpty(applyContent) ? "" : applyContent;
        return MicrobbsConnector.insertMicrobbsApply(this, microbbsBo.getId(), applyContent,
                LoginUserManager.getLoginUser(configuration));
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object extra, Object result) {
        ClientRecvObject obj = (ClientRecvObject) result;
        // On success with permission 3 the server message is shown as a toast and the activity
        // stays open; every other permission sets RESULT_OK and closes, so a caller that started
        // it for a result learns of the success.
        if (obj.isSuccess()) {
            if (microbbsBo.getPermission() == 3) {
                ContextUtils.showToast(this, obj.getMessage());
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Failures leave the screen open with the typed text still in place, so the user can
            // send again.
            ClientMessageUtils.showErrorMessage(this, obj);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... values) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object obj) {

    }

    @Override
    public void onUpbarButtonClick(View v, int buttonIndex, String lable) {
        if (buttonIndex == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        } else if (buttonIndex == TOPBUTTONINDEX_RIGHTBUTTON) {
            String applyContent = etContent.getText().toString();
            new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(0,
                    applyContent), getString(R.string.loading)).execute();
        }
    }

    @Override
    public void onNightModeChanged() {
        mMainLayout.setBackgroundResource(StyleUtils.getMicrobbsInfoBg(this));
        mUpbarView.onNightModeChanged();
        etContent.setBackgroundResource(StyleUtils.getMicrobbsInfoBg(this));
        etContent.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mExplainTv.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        mSendBtn.setTextColor(getResources().getColor(android.R.color.white));
        UserConfiguration ucg = UserConfigurationUtils.getConfig(this);
        // A missing user configuration counts as day mode; otherwise the config is cast to
        // RalvonexUserConfiguration to read the night flag.
        boolean isDayMode = ucg == null ? true : !((RalvonexUserConfiguration) ucg).isNightMode();
        // The mode chooses the send button drawable and the colour of both dividers.
        if (isDayMode) {
            mSendBtn.setBackgroundResource(R.drawable.btn_note_send);
            findViewById(R.id.divider).setBackgroundColor(
                    getResources().getColor(R.color.net_friend_listview_item_line_in));
            findViewById(R.id.divider2).setBackgroundColor(
                    getResources().getColor(R.color.net_friend_listview_item_line_in));
        } else {
            mSendBtn.setBackgroundResource(R.drawable.btn_note_send_night);
            findViewById(R.id.divider).setBackgroundColor(
                    getResources().getColor(R.color.net_friend_listview_item_border_night));
            findViewById(R.id.divider2).setBackgroundColor(
                    getResources().getColor(R.color.net_friend_listview_item_border_night));
        }
    }

    private final TextWatcher mContentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is captured before calculateLeftNum so the deletion below targets
            // where the user just typed.
            int selectionStart = etContent.getSelectionStart();
            int selectionEnd = etContent.getSelectionEnd();
            int leftNum = calculateLeftNum();
            // Example: 50 Chinese characters use 100 GBK bytes, leaving 0; typing a 51st makes
            // leftNum -2, so the character just before the cursor is removed. Editing s inside
            // afterTextChanged makes the watcher fire again, so a longer paste is trimmed one
            // character per pass until leftNum is no longer negative.
            if (leftNum < 0) {
                s.delete(selectionStart - 1, selectionEnd);
                // setTextKeepState reapplies the text while preserving the cursor position.
                etContent.setTextKeepState(s);
                ContextUtils.showToast(MicroBBSApplyActivity.this, R.string.microbbs_apply_max_comment_length);
            }
        }
    };

    /**
     * Returns the remaining allowance, MaxNum minus the content's GBK byte length; if the GBK
     * charset is unavailable it returns MaxNum, so no limit is enforced.
     */
    private int calculateLeftNum() {
        String contentStr = etContent.getText().toString();
        int byteLength;
        try {
            byteLength = contentStr.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return MaxNum;
        }
        return MaxNum - byteLength;
    }
}
