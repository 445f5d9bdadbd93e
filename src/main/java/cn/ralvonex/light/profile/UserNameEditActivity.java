/*
 * Lets the logged-in user pick a new user name, check it with the server and store it both
 * remotely and locally. Input is capped and validated on the device. A chain of tagged tasks then
 * runs through onGetAsyncLoadData and onGetAsyncLoadDataCompleted: the availability check, then on
 * success the rename, then the local content-provider update, after which the page closes through
 * onBack. A failed check starts a suggestion request whose names appear as spans under the field.
 * The fields mLoginName, mSuggestName and oldUserName carry values between these steps, so each
 * must be set before the task that reads it.
 */
package cn.ralvonex.light.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.data.UserInfoDBManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.SuggestNameURLSpan;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

/**
 * 用户名 编辑页面
 * 
 */
public class UserNameEditActivity extends ActivityExBase implements View.OnClickListener, AsyncLoadDataListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Tags passed to each LoadDataAsyncTaskEx and compared in both async callbacks to choose which
     * step to run or to finish.
     */
    private final static String GETSUGGESTNAME = "getsuggestname";
    private final static String JUDGENAME = "judgename";
    private final static String GET_RANDOM_NAME = "get_random_name";
    private final static String CHANGE_USER_NAME = "change_user_name";
    private final static String UPDATE_LOCAL_USERNAME = "update_local_user_name";
    private TextView mUpdateUserNameAlert;
    private TextView mTvSuggestName;             // 建议用户名
    private EditText mEtUsername;                // 用户名
    private Button mBtnRandomName; // 随机用户名
    private TextView mCommitView; 
    private View mMainView;
    private View mDivider2;
    private View mDivider1;
    /**
     * Name as last read from the field; validateUserName replaces it with the trimmed text, and
     * the check, the rename and the local update all use this value.
     */
    private String mLoginName;
    private UpbarView mUpbarView;
    private ConfigurationEx mConfiguration = null;
    /**
     * Set only when the server accepts the rename; onBack then reports RESULT_OK.
     */
    private boolean mEditSuccessed = false; 		// 判断用户名是否修改成功
    /**
     * Names from the last suggestion response, split on commas; judgeLoginName clears it so that a
     * fresh failed check first shows the already-registered text.
     */
    private String[] mSuggestName;					// 建议用户名
    /**
     * Name before the rename, read in the CHANGE_USER_NAME step and used afterwards to find the
     * local rows and records to update.
     */
    private String oldUserName = null;

    /**
     * 返回当前字符串 所占的字符个数
     * 
     * @param inputString 需要计算位数的字符串
     * @return 字符的数量
     */
    private int getWordCount(String inputString) {
        // Each character outside 0x00-0xFF is replaced by two, so it counts double: '张三ab' gives
        // 6. Against the limit of 16 used in this class, that allows 8 such characters or 16 Latin
        // ones.
        String tempString = inputString.replaceAll("[^\\x00-\\xff]", "**");
        return tempString.length();
    }

    /**
     * 确认用户名是否已经被人使用
     */
    private void judgeLoginName() {
        // Reads the untrimmed text; validateUserName overwrites it with the trimmed version before
        // the task starts.
        mLoginName = mEtUsername.getText().toString();
        mSuggestName = null;
        if (ContextUtils.checkNetworkConnection(this)) {
            if (validateUserName()) {
                // Its result comes back under JUDGENAME, where success submits the rename and
                // failure asks for suggestions.
                new LoadDataAsyncTaskEx(this, mConfiguration, this, JUDGENAME, null).execute();
            }
        } else {
            ContextUtils.showToast(this, R.string.noconnection);
        }
    }

    /**
     * 生成关闭窗口的回调事件
     */
    private void onBack() {
        // Only a rename that succeeded is reported to the caller; otherwise the result is left as
        // it was.
        if (mEditSuccessed) {
            setResult(RESULT_OK);   // 设置结果为OK
        }
        ContextUtils.hideSoftInput(this, mEtUsername);
        finish();
    }

    /**
     * 设置建议用户名
     * @param textView textView
     * @param names names
     */
    private void setSuggestNameText(TextView textView, String[] names) {
        StringBuilder sb = new StringBuilder(getString(R.string.suggestnametip));
        // Start and end offsets of each name in the final text, taken before appending so that
        // each span covers only the name and not the ' | ' separator.
        int[] spanPoints = new int[names.length];
        int[] lastSpanPoints = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            spanPoints[i] = sb.length();
            lastSpanPoints[i] = spanPoints[i] + names[i].length();
            sb.append(names[i]).append(" | ");
        }
        // Removes only the last bar and keeps the spaces around it: with names a and b the tail 'a
        // | b | ' becomes 'a | b  '.
        sb.delete(sb.length() - 2, sb.length() - 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
        for (int i = 0; i < names.length; i++) {
            // Each name's range gets a SuggestNameURLSpan bound to the edit field and to that
            // name; the listener passed here has an empty body.
            ssb.setSpan(new SuggestNameURLSpan(mEtUsername, names[i], new SuggestNameURLSpan.OnSuggestNameURLSpanClickedListener() {

                @Override
                public void onSuggestNameURLSpanClick(View view) {

                }
            }), spanPoints[i], lastSpanPoints[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
        // Without a LinkMovementMethod the TextView does not route taps to clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * 提交用户名
     */
    private void submitUserName() {
        new LoadDataAsyncTaskEx(this, mConfiguration, this, CHANGE_USER_NAME, getString(R.string.submiting)).execute();
    }

    /**
     * 判断用户名是否合法
     * 
     * @return true/false
     */
    private boolean validateUserName() {
        // Trimmed before any check, so leading or trailing spaces neither count toward the limit
        // nor make the name non-empty.
        mLoginName = mEtUsername.getText().toString().trim();
        if (getWordCount(mLoginName) > 16) { // 长度超出
            ContextUtils.showToast(this, R.string.check_username_len);
            return false;
        }

        // Strips runs of CJK ideographs in the range 4E00-9FA5, ASCII letters, digits, underscores
        // and whitespace, so anything left is a character outside those classes. For 'ab_1!' the
        // '!' remains, len is 1 and the name is rejected.
        String tempUserName = mLoginName.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*_*\\s*", "");
        int len = tempUserName.length();
        if (len != 0) {   // 非法字符
            ContextUtils.showToast(this, R.string.check_username_content);
            return false;
        }
        // Checked last; an empty string passes both earlier checks, since its count is 0 and
        // nothing remains after stripping.
        if (TextUtils.isEmpty(mLoginName)) { // 长度为零
            ContextUtils.showToast(this, R.string.check_username_empty);
            return false;
        }
        return true;
    }

    /**
     * 初始化视图
     *
     * @return 页面根视图
     */
    public View initView() {
        // Inflated without a parent; onCreate sets it as the content view and onNightModeChanged
        // recolors it.
        mMainView = View.inflate(this, R.layout.edit_username_form, null);
        mDivider1 = mMainView.findViewById(R.id.divider1);
        mDivider2 = mMainView.findViewById(R.id.divider2);

        mUpdateUserNameAlert = (TextView) mMainView.findViewById(R.id.tv_user_name_alert);

        mUpbarView = (UpbarView) mMainView.findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);

        mEtUsername = (EditText) mMainView.findViewById(R.id.username_et);
        mEtUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入的字超出长度的处理
                Editable editable = mEtUsername.getText();
                // Keeps the field within 16 counted units even for pasted text, by dropping
                // characters from the end until it fits.
                int strNumber = getWordCount(editable.toString());
                if (strNumber > 16) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    StringBuffer tempStr = new StringBuffer(editable.toString());
                    while (getWordCount(tempStr.toString()) > 16) {
                        tempStr.deleteCharAt(tempStr.length() - 1);
                    }
                    String newStr = tempStr.toString();
                    // setText fires this watcher again, but the trimmed text now fits, so the
                    // inner branch is skipped and the nested call stops there.
                    mEtUsername.setText(tempStr.toString());
                    // Restores the old cursor position, clamped to the shorter text: with the
                    // cursor at 18 and 16 characters left, it moves to 16.
                    int newSelEndIndex = selEndIndex > newStr.length() ? newStr.length() : selEndIndex;
                    Selection.setSelection(mEtUsername.getText(), newSelEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field also hides any suggestion line.
                if (TextUtils.isEmpty(s.toString())) {
                    mTvSuggestName.setVisibility(View.GONE);
                }
            }
        });

        mBtnRandomName = (Button) mMainView.findViewById(R.id.random_name);
        mBtnRandomName.setOnClickListener(this);
        mTvSuggestName = (TextView) mMainView.findViewById(R.id.tvsuggestname);

        mCommitView = (TextView) mMainView.findViewById(R.id.commit);
        mCommitView.setOnClickListener(this);

        return mMainView;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.commit:  
            // Commit only starts the availability check; the rename follows when that check
            // succeeds.
            judgeLoginName();
            break;
        case R.id.random_name:
            // Random-name request; the first name it returns replaces the field's text.
            new LoadDataAsyncTaskEx(this, mConfiguration, this, GET_RANDOM_NAME, getString(R.string.submiting)).execute();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        setContentView(initView());
        // Optional current name from the starting intent, shown in the hint only when present.
        String bindedUserName = getIntent().getStringExtra("constant_username");
        if (!TextUtils.isEmpty(bindedUserName)) {
            mEtUsername.setHint(getString(R.string.now_username) + bindedUserName);
        }
        // Applies theme colors once initView has created the views, since onNightModeChanged uses
        // them without null checks.
        onNightModeChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask controller, Object param) {
        // Work for each task, chosen by its tag; the value returned here comes back in
        // onGetAsyncLoadDataCompleted under the same tag.
        if (param.equals(GET_RANDOM_NAME)) {
            // Same call as GETSUGGESTNAME, but with an empty name instead of mLoginName.
            return UserConnector.getSuggestName(UserNameEditActivity.this, "");
        } else if (param.equals(JUDGENAME)) {     // 判断用户名是否可用
            return UserConnector.checkName(UserNameEditActivity.this, mLoginName);
        } else if (param.equals(GETSUGGESTNAME)) {
            return UserConnector.getSuggestName(UserNameEditActivity.this, mLoginName);
        } else if (param.equals(CHANGE_USER_NAME)) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            // The old name is captured here, before the rename, for the later cache and provider
            // updates keyed on it.
            oldUserName = user.getUserName();
            return UserConnector.changeFastRegisterUserName(UserNameEditActivity.this, user, mLoginName);
        } else if (param.equals(UPDATE_LOCAL_USERNAME)) {
            ContentValues values = new ContentValues();
            values.put("username", mLoginName); // 修改用户名
            // Renames the rows whose username matches the old name in the provider's users table;
            // this step returns null, and its completion only closes the page.
            getContentResolver().update(CountryCodeContentProvider.CONTENT_USERS, values, "username" + "=?",
                    new String[]{oldUserName});
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object resultObj) {
        // Cast before the tag dispatch; for UPDATE_LOCAL_USERNAME the result is null, which casts
        // without error.
        ClientRecvObject clientRecvObject = (ClientRecvObject) resultObj;
        if (param.equals(GET_RANDOM_NAME)) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            } else {
                SimpleStringParse simpleStringParse = (SimpleStringParse) clientRecvObject.getClientData();
                if (simpleStringParse != null && !TextUtils.isEmpty(simpleStringParse.getSimpleStr())) {
                    // Only the first comma-separated name is used, and the array is cleared again
                    // right after.
                    mSuggestName = simpleStringParse.getSimpleStr().split(",");
                    mEtUsername.setText(mSuggestName[0]);
                    mTvSuggestName.setVisibility(View.GONE);
                    mSuggestName = null;
                }
            }
        } else if (param.equals(JUDGENAME)) {
            if (clientRecvObject == null) {
                // A null result still goes to the server-message helper, with no response object.
                ClientMessageUtils.showServerMessage(this, clientRecvObject);
            } else if (clientRecvObject.isSuccess()) {
                submitUserName();
                mTvSuggestName.setVisibility(View.GONE);
            } else {
                // 请求建议命名
                new LoadDataAsyncTaskEx(UserNameEditActivity.this, mConfiguration, this, GETSUGGESTNAME, null).execute();
                mTvSuggestName.setVisibility(View.VISIBLE);
                // mSuggestName is cleared in judgeLoginName, so after a fresh check this text
                // shows until the suggestions load.
                if (mSuggestName == null) {
                    mTvSuggestName.setText(R.string.usernameisreged);
                }
                mEtUsername.requestFocus();
                // Cursor goes to the end of the trimmed name.
                mEtUsername.setSelection(mLoginName.length());
            }
        } else if (param.equals(GETSUGGESTNAME)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                SimpleStringParse simpleStringParse = (SimpleStringParse) clientRecvObject.getClientData();
                if (simpleStringParse != null && !TextUtils.isEmpty(simpleStringParse.getSimpleStr())) {
                    mSuggestName = simpleStringParse.getSimpleStr().split(",");
                    setSuggestNameText(mTvSuggestName, mSuggestName);
                }
            }
        } else if (param.equals(CHANGE_USER_NAME)) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showServerMessage(this, clientRecvObject);
            } else {
                // Marked before the remaining updates, so the page returns RESULT_OK when it later
                // closes.
                mEditSuccessed = true;
                ContextUtils.showToast(this, R.string.change_username_success);
                User user = LoginUserManager.getLoginUser(mConfiguration);
                Object changerUserName = clientRecvObject.getClientData();
                // The server's returned name and cookie replace the stored ones only when
                // non-empty, and the login user is then saved again.
                if (changerUserName != null && changerUserName instanceof User) {
                    User u = (User) changerUserName;
                    if (!TextUtils.isEmpty(u.getUserName())) {
                        user.setUserName(u.getUserName());
                    }
                    if (!TextUtils.isEmpty(u.getCookie())) {
                        user.setCookie(u.getCookie());
                    }
                    LoginUserManager.setLoginUser(mConfiguration, user);
                }
                UserStoreBo userStoreBo = new UserStoreBo();
                userStoreBo.setUserName(mLoginName);
                userStoreBo.setUser(user);
                // Local records are keyed on oldUserName, which the CHANGE_USER_NAME step stored
                // before the rename.
                UserDBDataManager.addUser(UserNameEditActivity.this, userStoreBo, oldUserName, true);  // 更新本地缓存
                UserDBDataManager.updateUserAccount(this, user, oldUserName); // 更新本地用户名
                // User info is read and written back under the same login id.
                RalvonexUserBo userInfo = UserInfoDBManager.getUserInfo(this, user.getLoginId());
                UserInfoDBManager.addUserInfo(this, user.getLoginId(), userInfo); // 更新用户名
                // 更新用户名信息
                if (!TextUtils.isEmpty(user.getMobileNumber())) {
                    // Only users with a mobile number get this extra server call.
                    UserConnector.setMobileMainUid(UserNameEditActivity.this, user.getLoginId() + "", user);
                }
                // Last step: the provider update, whose completion calls onBack and closes the
                // page.
                new LoadDataAsyncTaskEx(UserNameEditActivity.this, mConfiguration, this, UPDATE_LOCAL_USERNAME, getString(R.string.submiting)).execute();
            }
        } else if (param.equals(UPDATE_LOCAL_USERNAME)) {
            onBack();
        }
    }

    /**
     * Left empty; the back key is handled in onKeyDown, which calls onBack.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    /**
     * 由于在 onKeyDown 里写onBack()的逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through onBack so that a successful rename is reported; the key event is
        // still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the current day or night colors to the bar, the background, the dividers, the
        // texts and the random-name button.
        mUpbarView.onNightModeChanged();
        final int dividerLine = StyleUtils.getSectionLine(this);
        final int textColor = getResources().getColor(StyleUtils.getSecondaryColorRes(UserNameEditActivity.this));
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(UserNameEditActivity.this));

        mDivider1.setBackgroundResource(dividerLine);
        mDivider2.setBackgroundResource(dividerLine);

        mUpdateUserNameAlert.setTextColor(textColor);

        mEtUsername.setTextColor(textColor);
        mEtUsername.setHintTextColor(textColor);

        mBtnRandomName.setBackgroundResource(StyleUtils.getButtonBgResOnRegister(this));
    }

    @Override
    public void onUpbarButtonClick(View v, int id, String text) {
        // Bar button id 0 closes the page the same way as the back key.
        if (id == 0) {
            onBack();
        }
    }
}
