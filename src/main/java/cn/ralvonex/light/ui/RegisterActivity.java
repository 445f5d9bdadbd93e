/*
 * Drives a phone-number registration and SMS quick-login screen with three layouts: a phone-number
 * and SMS-code step, a nickname, password and picture-code step inflated from a ViewStub, and an
 * account-choice list when one phone maps to several accounts. Each server call is started as a
 * LoadDataAsyncTaskEx tagged with a string constant. onGetAsyncLoadData makes the UserConnector
 * call for that tag and onGetAsyncLoadDataCompleted applies its result, and both first branch on
 * mRegisterState, so a tag is only acted on in the step it belongs to. mIsCompete, read from the
 * launching intent, selects full registration or quick login, which differ in the captcha request
 * and in what the next button does. A footprint session id is fetched at creation, or lazily
 * before captcha, picture-code and register calls, and then reused. The step and entered values
 * survive recreation, and an SMS receiver active between onResume and onPause fills the code
 * field.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserFootprint;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.SelectAccountLoginListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.receiver.SmsReceiver;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.HttpURLSpan;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.SuggestNameURLSpan;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.UserFootprintHelper;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.CountDownButton;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

/**
 * 注册界面
 */
public class RegisterActivity extends ActivityExBase implements View.OnClickListener, AsyncLoadDataListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnFocusChangeListener, SmsReceiver.SmsReceiverCallback,
        AdapterView.OnItemClickListener {

    /**
     * Task tags: this and the other String constants used as tags are passed into
     * LoadDataAsyncTaskEx and come back as param in the three callbacks, which dispatch on them
     * with equals.
     */
    private static final String JUDGENAME = "judgename";

    /**
     * Bundle keys written in onSaveInstanceState and read back by restoreInstanceState and
     * restoreData; the name, password, agreement and suggestion keys are only written in the
     * user-input step.
     */
    private static final String STATE_STEP = "state_step";

    private static final String STATE_PHONE = "state_phone";

    private static final String STATE_NAME = "state_name";

    private static final String STATE_PASSWORD = "state_password";

    private static final String STATE_IS_READ_AGREEMENT = "state_is_read_agreement";

    private static final String STATE_SUGGEST_NAME = "state_suggest_name";

    private static final String STATE_SUGGEST_NAME_VISIBILITY = "state_suggest_name_visibility";

    /**
     * Values of mRegisterState: 0 is the phone-number step and 1 the nickname and password step;
     * the callbacks and onNightModeChanged branch on it.
     */
    private static final int REGISTER_STATE_PHOHENUNBER = 0;

    private static final int REGISTER_STATE_USERINPUT = 1;

    private static final String GETSUGGESTNAME = "getsuggestname";

    private static final String GET_REG_CODE = "get_reg_code";

    private static final String REGISTER = "register";

    /**
     * Request code for PersonalAvatarActivity, opened after a successful registration and matched
     * in onActivityResult.
     */
    private static final int REQ_CODE_PERSONAL_AVATAR = 0x1;

    /**
     * 主界面
     */
    private View main;

    /**
     * Becomes true only when a GET_CAPTCHA or GET_CAPTCHA_QUICK request succeeds, and is cleared
     * when one is issued or fails; the next button refuses to continue while it is false.
     */
    private boolean isSendMMNumberSuccessful = false;

    /**
     * Nicknames from the last comma-separated suggestion response; null when none are offered,
     * which restoreData and onSaveInstanceState test before using it.
     */
    private String[] suggestName = null;

    /**
     * Configuration from ApplicationController, passed to most tasks and to the login and
     * quick-login helpers.
     */
    private ConfigurationEx configuration;

    /**
     * 注册界面
     */
    private View userLayout;

    private TextView tvSuggestName;

    private EditText etUsername;

    private EditText etPassword;

    private EditText etMMNumber;

    private EditText etPhoneNumber;

    /**
     * Last nickname checked or submitted; onFocusChange compares the field against it to skip
     * checking an unchanged name twice.
     */
    private String loginName;

    private String password;

    private String mmNumber;

    private String phoneNumber;

    /**
     * Initialised in onCreate with REPEAR_SMS_TIMEOUT; resetCountDown is called each time a
     * captcha SMS request succeeds.
     */
    private CountDownButton btnGetCaptcha;

    private EditText picCode;

    private ImageView verifyCode;

    private ProgressBar loadingImg;

    private ImageView selectBox;

    private TextView agreementTv;

    private Button btnFinish;

    private View secondZeroLine;

    private View secondFirstLine;

    private View secondSecondLine;

    private View secondThirdLine;

    private UpbarView upbarView;

    /**
     * 手机号码界面
     */
    private View mainLayout;

    private View firstLine;

    private View secondLine;

    private View thirdLine;

    private TextView tvInstruction;

    private Button btnNext;

    /**
     * Starts true, so the agreement counts as accepted until the checkbox is tapped; toggled in
     * onClick and checked last in validateRegisterData.
     */
    private boolean isReadAgreement = true;

    private Button btnRandomName;

    // State of the register
    private int mRegisterState = REGISTER_STATE_PHOHENUNBER;

    /**
     * Copy of the picture-code field taken by validateRegisterData; the register request itself
     * reads picCode directly.
     */
    private String captcha;

    /**
     * Registered user kept from the REGISTER result until onActivityResult, which returns it to
     * the caller.
     */
    private User user;

    /**
     * True while a captcha SMS request runs; set inside onGetAsyncLoadData and cleared by the
     * captcha results and by every cancellation.
     */
    private boolean isGetCaptcha;

    private static final String GET_CAPTCHA = "get_captcha";

    private static final String GET_CAPTCHA_QUICK = "get_captcha_quick";

    private static final String GET_RANDOM_NAME = "get_random_name";

    private static final String JUDGE_MM_NUMBER = "judge_mm_number";

    private static final String LOGIN_MAIN_AQCCOUNT = "login_main_account";

    private static final String NORMAL_ACCOUNT_LOGIN = "normal_account_login";

    private static final String GET_USERFOOTPRINT_SESSIONID = "get_sessionid";

    /**
     * Passed to btnGetCaptcha.init as its count-down value.
     */
    private static final int REPEAR_SMS_TIMEOUT = 60;

    /**
     * Last picture-code response; its key goes with the register request, and null is sent when no
     * code has loaded.
     */
    UserRegCode regCode;

    // 是否是完整注册

    private boolean mIsCompete;

    /**
     * A successful identityLogin response carries one of these three in its error code: 3 opens
     * the full registration form, 1 logs straight in, and 2 lists several accounts to choose from.
     */
    private static final int FAST_REGISTER_CODE = 0x3;

    private static final int LOGIN_MAIN_ACCOUNT_CODE = 0x1;

    private static final int LOGIN_NORMAL_ACCOUNT_CODE = 0x2;

    /**
     * Registered in onResume with mIntentFilter and unregistered in onPause; incoming messages
     * arrive through onResult.
     */
    private SmsReceiver mSmsReceiver;

    /**
     * Footprint session id, fetched once and reused by every call that sends one; kept across
     * recreation under STATE_USERFOOTPRINT.
     */
    private String mUserFootprintSessionId;

    /**
     * Gets its SMS_RECEIVED action in onCreate, which must happen before onResume registers the
     * receiver with it.
     */
    private final IntentFilter mIntentFilter = new IntentFilter();

    private static final String STATE_USERFOOTPRINT = "userfootprint";

    private static final String STATE_MM_NUMBER = "state_mm_number";

    /**
     * A ViewStub can be inflated only once, so swithToUserLayout and switchToSelectAccountLayout
     * must each run at most once per activity instance.
     */
    private ViewStub mUserViewStub;

    private ViewStub mSelectAccountViewStub;

    private View mSelectAccoutLayout;

    private ListView mSelectListView;

    private TextView mTvSelectAccount;

    private View mSelectAccountLine;

    /**
     * Tracks which account row is selected; the NORMAL_ACCOUNT_LOGIN request reads its position.
     */
    private SelectAccountLoginListAdapter mSelectAccountLoginListAdapter;

    // 是否是正在登陆普通账户

    private boolean mNormalIsLogining;

    /**
     * Account data from the code-2 identityLogin response; supplies the names shown in the list
     * and the mobile number, key and token sent by identityNameLogin.
     */
    private User mNormalUsers;

    /**
     * Returns RESULT_OK with no data intent, unlike onActivityResult, which attaches the new
     * account.
     */
    private void finishCurrentPage() {
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Sends the SMS captcha for the validated phoneNumber; when no session id is held yet, the
     * helper's callback stores the fetched one and then starts the task, passing true to the
     * helper for quick login.
     */
    private void getCaptcha() {
        if (mUserFootprintSessionId != null) {
            getCaptchaByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(this, mIsCompete ? false : true,
                    new UserFootprintHelper.CallBack() {
                        @Override
                        public void completed(UserFootprint func) {
                            setUserFootPrint(func);
                            getCaptchaByTask();
                        }
                    });
        }
    }

    private void getCaptchaByTask() {
        // GET_CAPTCHA goes through getRegCodeEx with the session id, GET_CAPTCHA_QUICK through
        // identitySms with only the phone number.
        String tag = mIsCompete ? GET_CAPTCHA : GET_CAPTCHA_QUICK;
        // While an earlier captcha request is still running only a toast is shown.
        if (!isGetCaptcha) {
            LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration,
                    this, tag, getString(R.string.submiting));
            loadDataAsyncTaskEx.execute();
        } else {
            Toast.makeText(this, R.string.getting_captch, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 产生随机昵称
     */
    private void getRandomName() {
        getRandomNameByTask();
    }

    /**
     * The GET_RANDOM_NAME result puts the first returned name into the nickname field.
     */
    private void getRandomNameByTask() {
        LoadDataAsyncTaskEx loadDataAsyncTaskExGetRandomName = new LoadDataAsyncTaskEx(this,
                configuration, this, GET_RANDOM_NAME, getString(R.string.submiting));
        loadDataAsyncTaskExGetRandomName.execute();
    }

    /**
     * 获取验证码
     */
    private void getRegCode() {
        // Requests a picture verification code for the session id, fetching the id first when
        // needed; called when the user form appears, when the picture is tapped and after a failed
        // registration.
        if (mUserFootprintSessionId != null) {
            getRegCodeByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(this, !mIsCompete, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint func) {
                    setUserFootPrint(func);
                    getRegCodeByTask();
                }
            });
        }
    }

    private void getRegCodeByTask() {
        // Uses the constructor that takes no configuration or progress text.
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, this, GET_REG_CODE);
        loadDataAsyncTaskEx.execute();
    }

    /**
     * 返回字符长度，非英文字符按两个计算
     */
    private int getWordCount(String str) {
        // Every character outside 0x00 to 0xFF becomes two asterisks, so such characters count
        // twice: "ab中文" becomes "ab****" and yields 6.
        str = str.replaceAll("[^\\x00-\\xff]", "**");
        int length = str.length();
        return length;
    }

    /**
     * 判断手机验证码
     */
    private void judgeMmNumber() {
        judgeMmNumberByTask();
    }

    private void judgeMmNumberByTask() {
        // Verifies mmNumber against phoneNumber; in full-registration mode success moves the page
        // to the user-input step.
        LoadDataAsyncTaskEx loadDataAsyncTaskExJugeMmNumber = new LoadDataAsyncTaskEx(this,
                configuration, this, JUDGE_MM_NUMBER, getString(R.string.submiting));
        loadDataAsyncTaskExJugeMmNumber.execute();
    }

    /**
     * 验证用户名
     */
    private void judgeName() {
        judgeNameByTask();
    }

    private void judgeNameByTask() {
        // Asks the server whether loginName is free; the progress text is null.
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration,
                this, JUDGENAME, null);
        loadDataAsyncTaskEx.execute();
    }

    /**
     * 使用一键登陆主账号登陆
     */
    private void loginMainAccountTask() {
        // Logs in with phoneNumber, mmNumber and the session id; the completion branches on the
        // code returned, see FAST_REGISTER_CODE.
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration,
                this, LOGIN_MAIN_AQCCOUNT, getString(R.string.submiting));
        loadDataAsyncTaskEx.execute();
    }

    /**
     * 使用普通账号登陆
     */
    private void normalAccountLogin() {
        // This flag stays set until NORMAL_ACCOUNT_LOGIN completes or is cancelled, so repeated taps show a toast
        // instead of starting another login.
        mNormalIsLogining = true;
        UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_my_sms_quick_login);
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration,
                this, NORMAL_ACCOUNT_LOGIN, getString(R.string.logining));
        loadDataAsyncTaskEx.execute();
    }

    /**
     * 快速登陆
     */
    private void quickLogin(ClientRecvObject quickLogin) {
        // 完成快速登陆
        User user = (User) quickLogin.getClientData();
        // Expects the response data to be a User; stamps the current time as its last login,
        // stores it as the quick-login user, closes the page and then broadcasts the login change.
        user.setLastLoginTime(new Date());
        LoginUserManager.setQuickLoginUser(configuration, user);
        finishCurrentPage();
        // 通知登录成功
        EventHandlerManager.getInstance().notifyLoginStatusChanged();
    }

    /**
     * 注册新帐号
     */
    private void register() {
        // Same lazy session-id pattern as getCaptcha, so the registration always carries an id
        // when one can be fetched.
        if (mUserFootprintSessionId != null) {
            registerByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(this, !mIsCompete, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint func) {
                    setUserFootPrint(func);
                    registerByTask();
                }
            });
        }
    }

    private void registerByTask() {
        // 快捷登陆注册
        if (!mIsCompete) {
            // The statistic is recorded only when registration comes from the quick-login path.
            UserEventStatistics
                    .stateMyEvent(this, R.string.stat_mytianya_my_sms_quick_login_register);
        }
        // The request reads loginName and password as filled in by validateRegisterData, which
        // onClick runs before calling register.
        LoadDataAsyncTaskEx loadDataAsyncTaskExRegister = new LoadDataAsyncTaskEx(this,
                configuration, this, REGISTER, getString(R.string.submiting));
        loadDataAsyncTaskExRegister.execute();
    }

    /**
     * Puts the values read by restoreInstanceState back into the views of the current step; for
     * the user-input step it must run after swithToUserLayout, since those views exist only after
     * inflation.
     */
    private void restoreData(final Bundle sis) {
        if (mRegisterState == REGISTER_STATE_PHOHENUNBER) {
            // 设置数据
            etPhoneNumber.setText(phoneNumber);
            etMMNumber.setText(mmNumber);
        } else {
            etUsername.setText(loginName);
            etPassword.setText(password);
            if (suggestName != null) {
                // The saved visibility is consulted only when a suggestion array was saved;
                // VISIBLE rebuilds the clickable suggestion text.
                int visibility = sis.getInt(STATE_SUGGEST_NAME_VISIBILITY);
                tvSuggestName.setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    setSuggestNameText(tvSuggestName, suggestName);
                }
            }
            if (isReadAgreement) {
                selectBox.setImageResource(R.drawable.ic_contact_checkbox_on);
            }
        }
    }

    /**
     * 异常恢复状态
     */
    private boolean restoreInstanceState(Bundle sis) {
        // Missing keys give step 0, the phone step, and null strings; the agreement flag keeps its
        // current value when absent, as it is for a bundle saved in the phone step. The result is
        // always true.
        mRegisterState = sis.getInt(STATE_STEP);
        phoneNumber = sis.getString(STATE_PHONE);
        mmNumber = sis.getString(STATE_MM_NUMBER);
        loginName = sis.getString(STATE_NAME);
        password = sis.getString(STATE_PASSWORD);
        isReadAgreement = sis.getBoolean(STATE_IS_READ_AGREEMENT, isReadAgreement);
        suggestName = sis.getStringArray(STATE_SUGGEST_NAME);
        mUserFootprintSessionId = sis.getString(STATE_USERFOOTPRINT);
        return true;
    }

    /**
     * 设置协议文本
     */
    private void setAgreementText(TextView tv) {
        String text = "我已经阅读并同意<a href=\"http://service.community.example/guize/regist.do\">《社区用户注册协议》</a>";
        // Html.fromHtml turns the anchor into a URLSpan over the title text; each such span is
        // replaced below by an HttpURLSpan over the same range.
        Spannable html = (Spannable) Html.fromHtml(text);
        URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(html);
        // The builder copies the spans of html, so without clearSpans the original URLSpan would
        // stay on the text next to the HttpURLSpan.
        style.clearSpans();// should clear old spans
        for (URLSpan span : spans) {
            // Offsets are read from html, which still holds the spans; style has the same
            // characters, so they match.
            style.setSpan(new HttpURLSpan(this, span.getURL()), html.getSpanStart(span),
                    html.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);
        tv.setMovementMethod(LinkMovementMethod.getInstance());// needed for the links to respond to clicks
    }

    /**
     * 设置昵称建议
     */
    private void setSuggestNameText(TextView tv, String[] suggestName) {
        // With tip "T:" and names {"ab","cd"} the text grows to "T:ab | cd | " with spans 2 to 4
        // and 7 to 9; the delete then removes the pipe after "cd", at index 10, leaving its spaces
        // and the spans untouched.
        StringBuilder sb = new StringBuilder(getString(R.string.suggestnametip));
        int[] start = new int[suggestName.length];
        int[] end = new int[suggestName.length];
        for (int i = 0; i < suggestName.length; i++) {
            // 处理每个昵称的index
            start[i] = sb.length();
            end[i] = start[i] + suggestName[i].length();
            sb.append(suggestName[i]);
            sb.append(" | ");
        }
        // 去除最后一个|
        sb.delete(sb.length() - 2, sb.length() - 1);

        SpannableStringBuilder style = new SpannableStringBuilder(sb);
        // 开始遍历
        for (int i = 0; i < suggestName.length; i++) {
            // Each span is bound to etUsername and to its name; the listener given here has an
            // empty body.
            SuggestNameURLSpan span = new SuggestNameURLSpan(etUsername, suggestName[i],
                    new SuggestNameURLSpan.OnSuggestNameURLSpanClickedListener() {
                        @Override
                        public void onSuggestNameURLSpanClick(View widget) {
                        }
                    });
            style.setSpan(span, start[i], end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(style);
        tv.setMovementMethod(LinkMovementMethod.getInstance());// needed for the links to respond to clicks
        // The line is shown whenever suggestions are set, even if it was hidden before.
        tv.setVisibility(View.VISIBLE);

    }

    /**
     * 设置数据
     */
    private void setUserFootPrint(UserFootprint userFootprint) {
        // A null footprint leaves any id already held unchanged.
        if (userFootprint != null) {
            mUserFootprintSessionId = userFootprint.getId();
        }
    }

    /**
     * 切换到选择账号登陆 布局
     */
    private void switchToSelectAccountLayout(String[] accountNameArray, Context context) {
        // mRegisterState stays at the phone step here, so onNightModeChanged styles the new views
        // through its null-checked branch.
        mainLayout.setVisibility(View.GONE);
        mSelectAccoutLayout = mSelectAccountViewStub.inflate();

        mTvSelectAccount = (TextView) mSelectAccoutLayout.findViewById(R.id.select_account_login);
        mSelectListView = (ListView) mSelectAccoutLayout
                .findViewById(R.id.select_account_list_view);
        mSelectAccountLine = mSelectAccoutLayout.findViewById(R.id.div_line_1);
        // The adapter gets the names array, including its extra last entry, and this activity.
        mSelectAccountLoginListAdapter = new SelectAccountLoginListAdapter(accountNameArray,
                context, this);
        mSelectListView.setAdapter(mSelectAccountLoginListAdapter);
        mSelectListView.setOnItemClickListener(this);

        onNightModeChanged();
    }

    /**
     * 切换到用户信息布局
     */
    private void swithToUserLayout() {
        // Callers set mRegisterState to REGISTER_STATE_USERINPUT before calling, because
        // onNightModeChanged at the end styles these views only in that state.
        mainLayout.setVisibility(View.GONE);
        userLayout = mUserViewStub.inflate();

        etUsername = (EditText) findViewById(R.id.username_et);
        etUsername.addTextChangedListener(new TextWatcher() {
            String textBeforeChanged;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Editable editable = etUsername.getText();
                // Trims from the end until the weighted length is at most 16: nine CJK characters
                // weigh 18, so one is removed and eight remain, weighing 16.
                if (getWordCount(editable.toString()) > 16) {
                    // 筛选
                    int index = Selection.getSelectionEnd(editable);
                    StringBuffer buffer = new StringBuffer(editable.toString());
                    int len = getWordCount(buffer.toString());

                    // 控制长度不超过
                    while (len > 16) {
                        buffer.deleteCharAt(buffer.length() - 1);// 削减
                        len = getWordCount(buffer.toString());
                    }

                    String content = buffer.toString();

                    // setText calls this watcher again, but the text is now within the limit so
                    // this branch does not repeat.
                    etUsername.setText(buffer.toString());
                    // 重新设定
                    int endIndex = index;
                    // The caret is clamped to the shortened text so setSelection stays in range.
                    if (index > content.length()) {
                        endIndex = content.length();
                    }
                    Selection.setSelection(etUsername.getText(), endIndex);// 重新设定

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                textBeforeChanged = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 输入的内容为空
                if (TextUtils.isEmpty(s.toString())) {
                    // Clearing the field hides the suggestion line.
                    tvSuggestName.setVisibility(View.GONE);
                }
                if (!s.toString().equals(textBeforeChanged)) {
                }
            }
        });

        btnRandomName = (Button) findViewById(R.id.random_name);
        btnRandomName.setOnClickListener(this);

        etPassword = (EditText) findViewById(R.id.password_et);

        picCode = (EditText) findViewById(R.id.piccode);

        verifyCode = (ImageView) findViewById(R.id.verifypicture);

        loadingImg = (ProgressBar) findViewById(R.id.progressBar);

        // A picture code is requested as soon as the form appears.
        getRegCode();

        verifyCode.setOnClickListener(this);

        btnFinish = (Button) findViewById(R.id.finish_btn);
        btnFinish.setOnClickListener(this);

        tvSuggestName = (TextView) findViewById(R.id.tvsuggestname);
        // Leaving the nickname field triggers the availability check in onFocusChange.
        etUsername.setOnFocusChangeListener(this);

        selectBox = (ImageView) findViewById(R.id.selectbox);
        selectBox.setImageResource(R.drawable.register_agree);
        selectBox.setOnClickListener(this);

        agreementTv = (TextView) findViewById(R.id.agreementtext);
        setAgreementText(agreementTv);

        // Divider lines are looked up in userLayout and coloured by onNightModeChanged.
        secondZeroLine = userLayout.findViewById(R.id.second_zero_line);
        secondFirstLine = userLayout.findViewById(R.id.second_first_line);
        secondSecondLine = userLayout.findViewById(R.id.second_second_line);
        secondThirdLine = userLayout.findViewById(R.id.second_third_line);

        onNightModeChanged();
    }

    /**
     * 验证短信验证码
     */
    private boolean validateMMNumber() {
        // Stores the trimmed code in mmNumber, which later verification and login requests send;
        // only emptiness is checked here.
        mmNumber = etMMNumber.getText().toString().trim();
        if (TextUtils.isEmpty(mmNumber)) {
            ContextUtils.showToast(this, R.string.check_captcha_error);
            return false;
        }
        return true;
    }

    private Boolean validatePhoneNumber() {
        // Stores the trimmed number in phoneNumber for later requests, rejecting empty input first
        // and then anything RegexpUtils.checkPhoneContent refuses; the Boolean is unboxed where it
        // is used.
        phoneNumber = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ContextUtils.showToast(this, R.string.phone_request);
            return false;
        }
        if (!RegexpUtils.checkPhoneContent(phoneNumber)) {
            ContextUtils.showToast(this, R.string.user_info_mobile_phone_error_message);
            return false;
        }
        return true;
    }

    /**
     * 验证用户昵称
     */
    private boolean validateUserName() {
        // Stores the trimmed name in loginName, which JUDGENAME then sends.
        loginName = etUsername.getText().toString().trim();

        // 非英文字符按两个计算

        int len = getWordCount(loginName);

        if (len > 16) {
            ContextUtils.showToast(this, R.string.check_username_len);
            return false;
        }
        // Removes every run of allowed characters (CJK, letters, digits, hyphen, underscore,
        // whitespace); anything left is disallowed. "ab_1" leaves nothing and passes, "a!" leaves
        // "!" and fails.
        if (loginName.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() != 0) {
            ContextUtils.showToast(this, R.string.check_username_content);
            return false;
        }
        // Empty text weighs 0 and leaves nothing after the replace, so only this check rejects it.
        if (TextUtils.isEmpty(loginName)) {
            ContextUtils.showToast(this, R.string.check_username_empty);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the avatar page ends the flow: the phone number and new user go
        // back as extras, the page closes and login listeners are notified; any other result keeps
        // this page open.
        if (resultCode == RESULT_OK && REQ_CODE_PERSONAL_AVATAR == requestCode) {
            Intent intent = new Intent();
            // 设置新注册的账户
            intent.putExtra("constant_username", phoneNumber);
            intent.putExtra("constant_user", user);
            setResult(RESULT_OK, intent);
            finish();
            EventHandlerManager.getInstance().notifyLoginStatusChanged();
        }

    }

    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            // Checks run in order: phone number, SMS code, then whether a code SMS was sent; full
            // registration then verifies the code, quick login uses it to log in directly.
            if (validatePhoneNumber()) {
                if (validateMMNumber()) {
                    if (isSendMMNumberSuccessful) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etMMNumber.getWindowToken(), 0);
                        if (mIsCompete) {
                            judgeMmNumber();

                        } else {
                            // 一键登陆
                            UserEventStatistics.stateMyEvent(this,
                                    R.string.stat_mytianya_my_sms_quick_login_click);
                            loginMainAccountTask();
                        }
                    } else {
                        ContextUtils.showToast(this, R.string.fetch_mm_numer_first);
                    }
                }
            }
        } else if (v == btnGetCaptcha) {
            // The captcha is requested only for a phone number that passes validation, because the
            // request sends phoneNumber.
            if (validatePhoneNumber()) {
                getCaptcha();
            }
        } else if (v == btnFinish) {
            // Registration needs a connection and every check in validateRegisterData before the
            // keyboard is hidden and the request sent.
            if (ContextUtils.checkNetworkConnection(this)) {
                if (!validateRegisterData()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                register();
            } else {
                ContextUtils.showToast(this, R.string.noconnection);
            }

        } else if (v.getId() == R.id.selectbox || v.getId() == R.id.agreementtext) {
            // selectBox is null until the user form is inflated; a click on either id toggles the
            // flag and the checkbox image together.
            if (selectBox != null) {

                if (!isReadAgreement) {
                    selectBox.setImageResource(R.drawable.register_agree);
                    isReadAgreement = true;
                } else {
                    selectBox.setImageResource(R.drawable.register_disagree);
                    isReadAgreement = false;
                }
            }
        } else if (R.id.verifypicture == v.getId()) {

            // Tapping the picture fetches a new picture code.
            getRegCode();

        } else if (R.id.random_name == v.getId()) {

            getRandomName();

        } else if (R.id.finish_btn == v.getId()) {
            // Reached only for a view carrying the finish_btn id that is not btnFinish itself; the
            // flag stops a second account login while one is running.
            if (mNormalIsLogining) {
                Toast.makeText(this, R.string.logining_backgorund, Toast.LENGTH_SHORT).show();
            } else {
                // 普通账户直接登陆
                normalAccountLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means full registration.
        mIsCompete = this.getIntent().getBooleanExtra("is_complete_register", true);
        setContentView(R.layout.register);

        configuration = ApplicationController.getConfiguration(this);

        main = findViewById(R.id.main_layout);

        upbarView = (UpbarView)this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        upbarView.getBtLeftTextButton().setVisibility(View.VISIBLE);

        mainLayout = findViewById(R.id.number_layout);

        firstLine = mainLayout.findViewById(R.id.firstLine);
        secondLine = mainLayout.findViewById(R.id.secondLine);
        thirdLine = mainLayout.findViewById(R.id.thirdLine);

        // Both stubs are inflated later, only when their step is reached.
        mUserViewStub = (ViewStub)findViewById(R.id.user_viewstub);
        mSelectAccountViewStub = (ViewStub)findViewById(R.id.select_account_login_viewstub);

        firstLine = findViewById(R.id.firstLine);
        secondLine = findViewById(R.id.secondLine);
        thirdLine = findViewById(R.id.thirdLine);

        btnNext = (Button)findViewById(R.id.next_btn);
        btnNext.setOnClickListener(this);

        tvInstruction = (TextView)mainLayout.findViewById(R.id.tv_instruction);

        etPhoneNumber = (EditText)findViewById(R.id.phone_number_et);
        etMMNumber = (EditText)findViewById(R.id.mm_number_et);

        btnGetCaptcha = (CountDownButton)findViewById(R.id.get_captcha_btn);
        // The count-down value, the two label resources and this activity as click listener are
        // given to the button here.
        btnGetCaptcha.init(this, REPEAR_SMS_TIMEOUT, R.string.click_to_get_captcha,
                R.string.get_captcha_again, true, this);
        btnGetCaptcha.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));

        // On recreation the step and values are read first, the user form is re-inflated if that
        // was the step, and only then are the views filled.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            if (mRegisterState == REGISTER_STATE_USERINPUT) {
                swithToUserLayout();
            }
            restoreData(savedInstanceState);
        }

        // Mode-specific labels are applied after any restore, so they hold for a recreated page
        // too.
        if (mIsCompete) {
            upbarView.setLeftButtonText(R.string.complete_register);
            tvInstruction.setText(R.string.phone_number_description);
        } else {
            upbarView.setLeftButtonText(R.string.sms_quick_login);
            tvInstruction.setText(R.string.sms_quick_login_check_phone);
            btnNext.setText(R.string.confirm);
        }
        // Styling runs last, once every view of the current step is bound.
        onNightModeChanged();
        mSmsReceiver = new SmsReceiver();
        mSmsReceiver.setSmsReceiverCallback(this);
        // Must be added before onResume registers mSmsReceiver with this filter.
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Starts the GET_USERFOOTPRINT_SESSIONID task with this activity as listener; that result
        // is handled only while the phone step is active.
        UserFootprintHelper.getUserFootprintSessionId(this, configuration, this,
                GET_USERFOOTPRINT_SESSIONID, getString(R.string.loading));
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Only the nickname field is handled, and only when it loses focus.
        if (v.getId() == R.id.username_et) {

            // 失去焦点
            if (!hasFocus) {
                String username = etUsername.getText().toString();
                // No new check when the name equals the last one checked or submitted.
                if (loginName != null && loginName.equals(username)) {
                    return;
                }
                loginName = username;
                // Old suggestions are dropped so the JUDGENAME result shows the already-registered
                // text until new suggestions arrive.
                suggestName = null;
                if (ContextUtils.checkNetworkConnection(this)) {
                    if (validateUserName()) {
                        judgeName();
                    }
                } else {
                    ContextUtils.showToast(this, R.string.noconnection);
                }
            }
        }
    }

    /**
     * Builds the result for the tag in param; the same tags are then handled in
     * onGetAsyncLoadDataCompleted, and unknown tags give null.
     */
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {

        Object result = null;
        if (mRegisterState == REGISTER_STATE_USERINPUT) {
            if (param.equals(GET_RANDOM_NAME)) {
                // GET_RANDOM_NAME passes an empty name, while GETSUGGESTNAME below passes the
                // current loginName.
                result = UserConnector.getSuggestName(this, "");
            } else if (param.equals(REGISTER)) {
                // The key stays null when no picture code has loaded.
                String key = null;
                if (regCode != null) {
                    key = regCode.getKey();
                }

                result = UserConnector.regNew(this, loginName, password, phoneNumber, mmNumber,
                        picCode.getText().toString(), key, mUserFootprintSessionId);
                // On success the new user is stored and logged in, and the default favourite
                // forums are inserted for its login id, all before the result is returned.
                if (result != null && ((ClientRecvObject)result).isSuccess()) {
                    ClientRecvObject clientRecvObject = (ClientRecvObject)result;
                    User user = (User)clientRecvObject.getClientData();
                    // A success without user data returns null, which the completion treats as a
                    // failure and answers with a new picture code.
                    if (user == null) {
                        return null;
                    }

                    UserStoreBo userStoreBo = new UserStoreBo();

                    // 用户成功注册之后，保存用户信息并登录
                    userStoreBo.setUserName(user.getUserName());
                    userStoreBo.setUser(user);
                    // 注册后将默认的收藏版块数据设置到收藏版块中
                    ForumFavoriteHelper.insertDefaultFavoriteModule(this, user.getLoginId());
                    UserUtils.login(this, configuration, userStoreBo);

                }

            } else if (param.equals(JUDGENAME)) {
                result = UserConnector.checkName(this, loginName);
            } else if (param.equals(GETSUGGESTNAME)) {

                result = UserConnector.getSuggestName(this, loginName);
            } else if (param.equals(GET_REG_CODE)) {
                result = UserConnector.getRegPictureCode(this, mUserFootprintSessionId);
            }
        } else {
            if (param.equals(JUDGE_MM_NUMBER)) {
                result = UserConnector.verifySMSValidateCode(this, phoneNumber, mmNumber);
            } else if (param.equals(GET_USERFOOTPRINT_SESSIONID)) {
                // Full registration asks for the id with null, quick login with "SL".
                result = UserConnector.getUuid(this, mIsCompete ? null : "SL");
            } else if (param.equals(GET_CAPTCHA)) {
                // Both flags are reset before sending, so an earlier success cannot let the next
                // button continue past a new request.
                isGetCaptcha = true;
                isSendMMNumberSuccessful = false;
                // Sending MM Number
                result = UserConnector.getRegCodeEx(this, phoneNumber, mUserFootprintSessionId);
            } else if (param.equals(GET_CAPTCHA_QUICK)) {
                isGetCaptcha = true;
                isSendMMNumberSuccessful = false;
                result = UserConnector.identitySms(this, phoneNumber);
            } else if (param.equals(LOGIN_MAIN_AQCCOUNT)) {
                result = UserConnector
                        .identityLogin(this, phoneNumber, mmNumber, mUserFootprintSessionId);
            } else if (param.equals(NORMAL_ACCOUNT_LOGIN)) {

                // The account name is the one at the adapter's selected position.
                String name = mNormalUsers.getUserNames()[mSelectAccountLoginListAdapter
                        .getSelectPosition()];

                result = UserConnector.identityNameLogin(this, mNormalUsers.getMobileNumber(),
                        mNormalUsers.getValidateKey(), mNormalUsers.getMobileToken(), name,
                        mUserFootprintSessionId);

            }
        }

        return result;
    }

    public void onGetAsyncLoadDataCanceled(Object param) {

        // Any cancellation clears isGetCaptcha, whatever the tag, so a cancelled captcha request
        // does not block later ones.
        isGetCaptcha = false;
        if (NORMAL_ACCOUNT_LOGIN.equals(param)) {
            mNormalIsLogining = false;
        }
    }

    public void onGetAsyncLoadDataCompleted(Object param, Object result) {

        // result may be null; each branch checks before use and passes null on to
        // ClientMessageUtils on failure.
        ClientRecvObject clientRecvObject = (ClientRecvObject)result;
        if (mRegisterState == REGISTER_STATE_USERINPUT) {

            if (param.equals(GET_RANDOM_NAME)) {

                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    ClientMessageUtils.showErrorMessage(this, clientRecvObject);
                } else {
                    SimpleStringParse simpleStringParse = (SimpleStringParse)clientRecvObject
                            .getClientData();
                    if (simpleStringParse == null
                            || TextUtils.isEmpty(simpleStringParse.getSimpleStr())) {
                        return;
                    }

                    // A response "a,b,c" fills the field with "a".
                    suggestName = simpleStringParse.getSimpleStr().split(",");
                    // 取第一个名字，显示在用户名框内
                    etUsername.setText(suggestName[0]);
                    tvSuggestName.setVisibility(View.GONE);
                    // The list is discarded at once, so random names are neither shown as
                    // suggestions nor saved.
                    suggestName = null;
                }
            } else if (param.equals(REGISTER)) {
                // Reg new account
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // Clears the stored quick-login user and opens the avatar page; the flow
                    // continues in onActivityResult.
                    LoginUserManager.setQuickLoginUser(configuration, null);
                    user = (User)clientRecvObject.getClientData();
                    Intent intent = new Intent(this, PersonalAvatarActivity.class);
                    startActivityForResult(intent, REQ_CODE_PERSONAL_AVATAR);

                } else {
                    ClientMessageUtils.showErrorMessage(this, clientRecvObject);
                    // A failed attempt also fetches a new picture code.
                    getRegCode();
                }
            } else if (param.equals(JUDGENAME)) {

                if (clientRecvObject != null) {
                    // Success means the name is free, so the suggestion line is hidden.
                    if (clientRecvObject.isSuccess()) {
                        tvSuggestName.setVisibility(View.GONE);

                    } else {
                        // 用户名存在
                        new LoadDataAsyncTaskEx(this, configuration, this, GETSUGGESTNAME, null)
                                .execute();
                        // The name is taken: suggestions are requested while the line shows the
                        // already-registered text, and the cursor goes back to the end of the
                        // nickname.
                        tvSuggestName.setVisibility(View.VISIBLE);
                        if (suggestName == null) {
                            tvSuggestName.setText(R.string.usernameisreged);
                        }
                        etUsername.requestFocus();
                        etUsername.setSelection(loginName.length());
                    }
                } else {
                    // A null result goes to showServerMessage rather than showErrorMessage.
                    ClientMessageUtils.showServerMessage(this, clientRecvObject);
                }

            } else if (param.equals(GETSUGGESTNAME)) {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    SimpleStringParse suggestNameParse = (SimpleStringParse)clientRecvObject.getClientData();
                    if (suggestNameParse == null || TextUtils.isEmpty(suggestNameParse.getSimpleStr())) {
                        return;
                    }
                    String suggestNames = suggestNameParse.getSimpleStr();

                    if (suggestNames != null) {
                        // A response "x,y" becomes two clickable names in tvSuggestName.
                        suggestName = suggestNames.split(",");
                        setSuggestNameText(tvSuggestName, suggestName);
                    }

                }
            } else if (param.equals(GET_REG_CODE)) {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // Keeping regCode lets the register request send its key.
                    regCode = (UserRegCode)clientRecvObject.getClientData();

                    // The loading listener shows the progress bar while loading and puts back the
                    // register_fetch_code image on failure or cancellation, which the user can tap
                    // to fetch again.
                    ImageLoaderUtils.createImageLoader(this).displayImage(regCode.getImageUrl(), verifyCode,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    loadingImg.setVisibility(View.GONE);
                                    verifyCode.setImageResource(R.drawable.register_fetch_code);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    loadingImg.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    loadingImg.setVisibility(View.GONE);
                                    verifyCode.setImageResource(R.drawable.register_fetch_code);

                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    loadingImg.setVisibility(View.VISIBLE);
                                }
                            });

                } else {
                    ClientMessageUtils.showErrorMessage(this, clientRecvObject);

                }

            }
        } else if (param.equals(JUDGE_MM_NUMBER)) {
            // Only full registration advances on success, and mRegisterState changes before the
            // switch so the new form is styled for its step.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                if (mIsCompete) {
                    mRegisterState = REGISTER_STATE_USERINPUT;
                    swithToUserLayout();
                }

            } else if (clientRecvObject != null && clientRecvObject.getErrorCode() == -4) {
                // Error code -4 gets its own toast; every other failure goes through
                // ClientMessageUtils.
                ContextUtils.showToast(this, R.string.error_reach_the_up_bound);
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (param.equals(GET_USERFOOTPRINT_SESSIONID)) {
            // A failed fetch leaves the id null, so the captcha, picture-code and register paths
            // fetch it lazily.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserFootprint userFootprint = (UserFootprint)clientRecvObject.getClientData();
                setUserFootPrint(userFootprint);
            }
        } else if (param.equals(GET_CAPTCHA)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ContextUtils.showToast(this, R.string.get_captcha_success);
                // Only this success lets the next button continue, and the button's count-down
                // restarts.
                isSendMMNumberSuccessful = true;
                btnGetCaptcha.resetCountDown();
            } else {
                isSendMMNumberSuccessful = false;
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
            // Cleared on success and failure alike, so a new request can be made.
            isGetCaptcha = false;
        } else if (param.equals(GET_CAPTCHA_QUICK)) {
            // Get Quick CAPTCHA
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ContextUtils.showToast(this, R.string.get_captcha_success);
                // Same handling as GET_CAPTCHA for the quick-login request.
                isSendMMNumberSuccessful = true;
                btnGetCaptcha.resetCountDown();
            } else {
                isSendMMNumberSuccessful = false;
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
            isGetCaptcha = false;
        } else if (param.equals(LOGIN_MAIN_AQCCOUNT)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Codes other than the three constants are ignored and the page stays as it is.
                int code = clientRecvObject.getErrorCode();
                if (code == FAST_REGISTER_CODE) {
                    // The step changes before the switch, so the picture-code result it triggers
                    // is accepted and the form is styled for the user-input step.
                    mRegisterState = REGISTER_STATE_USERINPUT;
                    // 完整注册
                    upbarView.setLeftButtonText(R.string.register);
                    swithToUserLayout();
                } else if (code == LOGIN_MAIN_ACCOUNT_CODE) {
                    // 登陆成功
                    quickLogin(clientRecvObject);
                    UserEventStatistics
                            .stateMyEvent(this, R.string.stat_mytianya_my_sms_quick_login);
                } else if (code == LOGIN_NORMAL_ACCOUNT_CODE) {
                    // The response data is cast to User and kept for the later identityNameLogin
                    // call.
                    mNormalUsers = (User)clientRecvObject.getClientData();
                    String[] arrayName = mNormalUsers.getUserNames();
                    // 用户选择登陆账号列表
                    String confrim = "cofirm";
                    // An extra entry is appended after the names: two names give an array of
                    // three, and onItemClick ignores position 2.
                    String[] accountName = new String[arrayName.length + 1];
                    System.arraycopy(arrayName, 0, accountName, 0, arrayName.length);
                    accountName[accountName.length - 1] = confrim;
                    switchToSelectAccountLayout(accountName, this);
                }
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (param.equals(NORMAL_ACCOUNT_LOGIN)) {
            // The flag is cleared before the result is checked, so a failed login can be retried.
            mNormalIsLogining = false;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                quickLogin(clientRecvObject);
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断是否是选择的标签
        if (position < mNormalUsers.getUserNames().length) {
            // Only rows that map to an account name change the selection; notifyDataSetChanged
            // redraws the list so the selection shows.
            mSelectAccountLoginListAdapter.setSelectPosition(position);
            mSelectAccountLoginListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        // Called from onCreate and after each layout switch; branches on mRegisterState because
        // user-input views stay null until their stub is inflated.
        upbarView.onNightModeChanged();
        main.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        int res;
        int grayColor = StyleUtils.getSectionLine(this);
        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(this));
        if (REGISTER_STATE_USERINPUT == mRegisterState) {
            userLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

            res = grayColor;
            secondZeroLine.setBackgroundResource(res);
            secondFirstLine.setBackgroundResource(res);
            secondSecondLine.setBackgroundResource(res);
            secondThirdLine.setBackgroundResource(res);

            etUsername.setTextColor(mainColor);
            etUsername.setHintTextColor(secondaryColor);

            etPassword.setTextColor(mainColor);
            etPassword.setHintTextColor(secondaryColor);

            picCode.setTextColor(mainColor);
            picCode.setHintTextColor(secondaryColor);

            agreementTv.setTextColor(secondaryColor);
            agreementTv.setHighlightColor(StyleUtils.getAppBackgroundColor(this));

            btnRandomName.setTextColor(secondaryColor);

            RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration)UserConfigurationUtils
                    .getConfig(this);
            // The night drawable is used only when a user configuration exists and has night mode
            // on.
            if (userConfiguration != null && userConfiguration.isNightMode()) {
                btnRandomName.setBackgroundResource(R.drawable.register_mm_verify_code_night);
            } else {
                btnRandomName.setBackgroundResource(R.drawable.login_register_press);
            }

            tvSuggestName.setTextColor(getResources().getColor(
                    StyleUtils.getColorOrDrawable(this, R.color.font_maincolor_night,
                            R.color.font_maincolor)));
            tvSuggestName.setBackgroundResource(StyleUtils.getColorOrDrawable(this,
                    R.drawable.name_already_used_night, R.drawable.name_already_used));

        } else {
            mainLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
            firstLine.setBackgroundResource(grayColor);
            secondLine.setBackgroundResource(grayColor);
            thirdLine.setBackgroundResource(grayColor);

            etPhoneNumber.setTextColor(mainColor);
            etPhoneNumber.setHintTextColor(secondaryColor);
            etMMNumber.setTextColor(mainColor);
            etMMNumber.setHintTextColor(secondaryColor);
            tvInstruction.setTextColor(mainColor);
            RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration)UserConfigurationUtils
                    .getConfig(this);
            if (userConfiguration != null && userConfiguration.isNightMode()) {
                btnGetCaptcha.setBackgroundResource(R.drawable.register_mm_verify_code_night);
            } else {
                btnGetCaptcha.setBackgroundResource(R.drawable.register_countdown);
            }

            // The account-choice views exist only after switchToSelectAccountLayout, hence the
            // null checks.
            if (mSelectAccoutLayout != null) {
                mSelectAccoutLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
            }
            if (mTvSelectAccount != null) {
                mTvSelectAccount.setTextColor(mainColor);
            }

            if (mSelectAccountLine != null) {
                mSelectAccountLine.setBackgroundResource(grayColor);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so messages are read only while the page is in
        // the foreground.
        unregisterReceiver(mSmsReceiver);
    }

    public void onResult(SmsMessage[] msgs) {
        // A long SMS arrives as several parts, so all bodies are joined before the code is
        // extracted and written into the code field.
        StringBuffer sb = new StringBuffer();
        // Getting all SMS
        for (SmsMessage sms : msgs) {
            sb.append(sms.getMessageBody());
        }
        // Getting code of verification
        String code = SmsReceiver.getVerificationCode(sb.toString());
        // Setting Code to Input controller
        etMMNumber.setText(code);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the filter whose action was added in onCreate.
        registerReceiver(mSmsReceiver, mIntentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Field text is read directly, so values typed but not yet validated survive recreation.
        outState.putInt(STATE_STEP, mRegisterState);
        outState.putString(STATE_PHONE, etPhoneNumber.getText().toString().trim());
        outState.putString(STATE_MM_NUMBER, etMMNumber.getText().toString().trim());
        // The id is written only when held; restoreInstanceState then reads null.
        if (mUserFootprintSessionId != null) {
            outState.putString(STATE_USERFOOTPRINT, mUserFootprintSessionId);
        }
        // User-input values are saved only in that step, since their views exist only then.
        if (mRegisterState == REGISTER_STATE_USERINPUT) {
            outState.putString(STATE_NAME, etUsername.getText().toString().trim());
            outState.putString(STATE_PASSWORD, etPassword.getText().toString());
            outState.putBoolean(STATE_IS_READ_AGREEMENT, isReadAgreement);
            if (suggestName != null) {
                outState.putStringArray(STATE_SUGGEST_NAME, suggestName);
            }
            outState.putInt(STATE_SUGGEST_NAME_VISIBILITY, tvSuggestName.getVisibility());
        }
    }

    public void onUpbarButtonClick(View btn, int index, String title) {
        // Only index 0, the left button, closes the page, after hiding the keyboard for the fields
        // of the current step.
        if (index == 0) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mRegisterState == REGISTER_STATE_USERINPUT) {
                imm.hideSoftInputFromWindow(picCode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMMNumber.getWindowToken(), 0);
            }

            finish();
        }

    }

    protected boolean validateRegisterData() {

        // The name is used untrimmed here, unlike in validateUserName; checks stop at the first
        // failure and each shows its own toast.
        loginName = etUsername.getText().toString();

        password = etPassword.getText().toString();

        captcha = picCode.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            ContextUtils.showToast(this, R.string.loginnamerequest);
            return false;
        }

        if (!RegexpUtils.checkUsernameLen(loginName)) {
            ContextUtils.showToast(this, R.string.check_username_len);
            return false;
        }
        if (!RegexpUtils.checkUsernameContent(loginName)) {
            ContextUtils.showToast(this, R.string.check_username_content);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        }

        if (loginName.equals(password)) {
            ContextUtils.showToast(this, R.string.registersamename);
            return false;
        }

        // Results 2 and 1 select the two rejection messages; any other value passes.
        int ret = RegexpUtils.checkPasswordContent(password);
        if (ret == 2) {
            ContextUtils.showToast(this, R.string.check_password_serial);
            return false;
        } else if (ret == 1) {
            ContextUtils.showToast(this, R.string.check_password_repeat);
            return false;
        }
        if (TextUtils.isEmpty(captcha)) {
            ContextUtils.showToast(this, R.string.check_picture_code_error);
            return false;
        }
        // The agreement is checked last, after every field is valid.
        if (!isReadAgreement) {
            ContextUtils.showToast(this, R.string.read_agreement);
            return false;
        }

        return true;
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        // This page has no menu dialog.
        return null;
    }

}
