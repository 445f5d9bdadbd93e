/*
 * Shows a dialog-styled Activity where the user accepts or ignores an invite, identified by the
 * mobile and category id extras. onCreate reads every extra in initSetting before initDate,
 * because initDate builds and themes the views from those fields. Night or day styling comes from
 * the saved user configuration. Either button records the choice in mCurType, starts an async task
 * and closes the Activity at once. The task's listener sends the mobile, choice, category and
 * logged-in user through QingConnecor.handleUserMobileInvite, then shows a toast on success or an
 * error message otherwise.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

public class MicrobbsApplyDialog extends Activity implements View.OnClickListener {
    /**
     * These values are what mCurType passes to handleUserMobileInvite as the invite type: 1 for
     * accept and 2 for ignore.
     */
    private static final int ACCEPT_TYPE = 1;
    private static final int IGNORE_TYPE = ACCEPT_TYPE + 1;
    public static final String ENABLE_TITLE = "ENABLE_TITLE";
    public static final String INPUT_TYPE = "INPUT_TYPE";
    public static final String IS_EDITABLE = "IS_EDITABLE";
    public static final String INPUT_CONTENT = "INPUT_CONTENT";
    public static final String HIT_TEXT = "HIT_TEXT";
    public static final String TITLE_TEXT = "TITLE_TEXT";
    public static final String MESSAGE = "MESSAGE";
    public static final String YES_TEXT = "YES_TEXT";
    public static final String NO_TEXT = "NO_TEXT";

    public static final String MOBILE = "MOBILE";
    public static final String CATEGORY_ID = "CategoryId";

    private CharSequence mHitText;
    private CharSequence mTitle;
    /**
     * Starts as IGNORE_TYPE. clickOk and clickNo overwrite it before starting the task, and both
     * the load callback and the completion callback read it.
     */
    private int mCurType = IGNORE_TYPE;
    private CharSequence mTextYes;
    private CharSequence mTextNo;
    private EditText mEditText;
    private CharSequence mMessage;
    private TextView mTextViewMessage;
    private boolean mEnableTitle = true;
    private final int mInputType = InputType.TYPE_NULL;
    private String mMobile;
    private String mCategoryId;
    private ConfigurationEx mConfiguration;
    /**
     * Decides which of the message view and the edit text is visible.
     */
    private boolean mEditable = false;

    /**
     * Needs setContentView and initSetting to have run first, since it looks up the layout's views
     * and reads the fields from the Intent. Every text field that is null or empty leaves the
     * layout's own text in place.
     */
    private void initDate() {
        mConfiguration = ApplicationController.getConfiguration(this);
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(this, RalvonexUserConfigurationImpl.class);
        // A missing user configuration falls back to day styling.
        boolean isNightMode = configuration != null && configuration.isNightMode();

        findViewById(R.id.parentPanel).setBackgroundResource(isNightMode
                ? R.drawable.ralvonex_dialog_bg_night
                : R.drawable.ralvonex_dialog_bg_day);
        setTitle(mTitle);

        // 控制Title是否可用
        View titleTemplate = findViewById(R.id.title_template);
        View titleDivider = findViewById(R.id.titleDivider);
        TextView dialogTitle = (TextView) findViewById(R.id.alertTitle);
        if (!TextUtils.isEmpty(mTitle)) {
            dialogTitle.setText(mTitle);
        }
        mTextViewMessage = (TextView) findViewById(R.id.message);
        mTextViewMessage.setTextColor(getResources().getColor(
                isNightMode ? R.color.text_white : R.color.text_black));
        if (!TextUtils.isEmpty(mMessage)) {
            mTextViewMessage.setText(mMessage);
        }

        mEditText = (EditText) findViewById(R.id.edittext);
        mEditText.setTextColor(getResources().getColor(
                isNightMode ? R.color.text_white : R.color.text_black));

        if (!TextUtils.isEmpty(mHitText)) {
            mEditText.setHint(mHitText);
        }
        // Exactly one of the message and the edit text is shown, never both.
        if (mEditable) {
            mTextViewMessage.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        } else {
            mTextViewMessage.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }

        if (mEnableTitle) {
            titleTemplate.setVisibility(View.VISIBLE);
            // When the title is off, the template is GONE, but the divider is only INVISIBLE, so
            // it still takes up its space.
            titleDivider.setVisibility(View.VISIBLE);
        } else {
            titleTemplate.setVisibility(View.GONE);
            titleDivider.setVisibility(View.INVISIBLE);
        }

        // button2 is the accept button and button1 the cancel button. onClick switches on these
        // ids.
        Button okButton = (Button) findViewById(R.id.button2);
        okButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(mTextYes)) {
            okButton.setText(mTextYes);
        }
        Button cancelButton = (Button) findViewById(R.id.button1);
        cancelButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(mTextNo)) {
            cancelButton.setText(mTextNo);
        }
        cancelButton.setBackgroundResource(
                isNightMode ? R.drawable.btn_transparency_night_selector : R.drawable.btn_transparency_day_selector);
        cancelButton.setTextColor(getResources().getColor(isNightMode ? R.color.text_white : R.color.text_black));
        okButton.setBackgroundResource(
                isNightMode ? R.drawable.btn_transparency_night_selector : R.drawable.btn_transparency_day_selector);
        // The accept text stays light blue in both modes, while the cancel text follows the night
        // or day colour.
        okButton.setTextColor(getResources().getColor(R.color.common_light_blue));
        final View div1 = findViewById(R.id.div1);
        final View div2 = findViewById(R.id.div2);

        div1.setBackgroundColor(getResources().getColor(
                isNightMode ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color));
        div2.setBackgroundColor(getResources().getColor(
                isNightMode ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color));
    }

    /**
     * ENABLE_TITLE defaults to false, but any non-empty TITLE_TEXT turns the title on. For
     * example, ENABLE_TITLE=false with TITLE_TEXT="Invite" still shows the title. Missing extras
     * leave the text fields null.
     */
    private void initSetting(Intent intent) {
        mEnableTitle = intent.getBooleanExtra(ENABLE_TITLE, false);
        mEditable = intent.getBooleanExtra(IS_EDITABLE, false);
        mTitle = intent.getCharSequenceExtra(TITLE_TEXT);
        if (!TextUtils.isEmpty(mTitle)) {
            mEnableTitle = true;
        }
        mHitText = intent.getCharSequenceExtra(HIT_TEXT);
        mMessage = intent.getCharSequenceExtra(MESSAGE);
        mTextYes = intent.getCharSequenceExtra(YES_TEXT);
        mTextNo = intent.getCharSequenceExtra(NO_TEXT);
        mMobile = intent.getStringExtra(MOBILE);
        mCategoryId = intent.getStringExtra(CATEGORY_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.alert_dialog_holo);
        initSetting(getIntent());
        initDate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                clickNo();
                break;
            case R.id.button2:
                clickOk();
                break;
            default:
                break;
        }
    }

    /**
     * finish() runs straight after execute(), so the request and its toast finish after the dialog
     * has closed. The listener still uses this Activity as its Context.
     */
    private void clickOk() {
        mCurType = ACCEPT_TYPE;
        new LoadDataAsyncTaskEx(this, mAsyncLoader, null, getString(R.string.submiting)).execute();
        finish();
    }

    private void clickNo() {
        mCurType = IGNORE_TYPE;
        new LoadDataAsyncTaskEx(this, mAsyncLoader, null, getString(R.string.submiting)).execute();
        finish();
    }

    /**
     * Both buttons share this one listener, and mCurType tells the two actions apart.
     */
    private final AsyncLoadDataListener mAsyncLoader = new AsyncLoadDataListener() {

        @Override
        public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
            // The login user comes from mConfiguration, which initDate set.
            return QingConnecor.handleUserMobileInvite(MicrobbsApplyDialog.this, mMobile, mCurType, mCategoryId,
                    LoginUserManager.getLoginUser(mConfiguration));
        }

        @Override
        public void onGetAsyncLoadDataCompleted(Object params, Object obj) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) obj;
            // A null response also goes to showErrorMessage, which receives null in that case.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                if (mCurType == ACCEPT_TYPE) {
                    ContextUtils.showToast(MicrobbsApplyDialog.this, getString(R.string.microbbs_accept));
                } else {
                    ContextUtils.showToast(MicrobbsApplyDialog.this, getString(R.string.microbbs_reject));
                }
            } else {
                ClientMessageUtils.showErrorMessage(MicrobbsApplyDialog.this, clientRecvObject);
            }
        }

        @Override
        public void onGetAsyncLoadDataCanceled(Object params) {
        }

    };
}
