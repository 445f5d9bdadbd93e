/*
 * Runs a phone-number sign-up screen. The user enters a phone number, asks for an SMS code through
 * a countdown button, types a password and a picture code loaded from the server, and accepts the
 * agreement. Every network call is a LoadDataAsyncTaskEx tagged with a string model:
 * onGetAsyncLoadData makes the request for that model, and onGetAsyncLoadDataCompleted handles its
 * result. When registration succeeds, the user is logged in and PersonalAvatarActivity is opened;
 * if that screen returns RESULT_OK, the phone number and user go back to this screen's caller. An
 * SmsReceiver copies codes from incoming messages into the code box.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserFootprint;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.receiver.SmsReceiver;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.HttpURLSpan;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.UserFootprintHelper;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.CountDownButton;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 快速注册
 */

public class FastRegisterActivity extends ActivityExBase implements View.OnClickListener, // 点击事件
        AsyncLoadDataListener, // 按照异步方式取数据的数据监听器
        UpbarSimpleListener.OnUpbarButtonClickListener, // 监听标题栏上的点击
        SmsReceiver.SmsReceiverCallback, // 短信接收监听
        View.OnFocusChangeListener {

    /**
     * Request code for PersonalAvatarActivity; onActivityResult checks only the result code, not
     * this value.
     */
    private static final int REQ_CODE_PERSONAL_AVATAR = 1;

    /**
     * Model keys passed to each LoadDataAsyncTaskEx and compared with equals() in both async
     * callbacks to tell which request is running.
     */
    private static final String REGISTER = "register";

    private static final String GET_REG_CODE = "get_reg_code";

    private static final String GET_CAPTCHA = "get_captcha";

    private static final String CHECK_PASSWORD = "check_password";
    /**
     * 标题栏控件
     */
    private UpbarView upbarView;
    /**
     * 发送验证码按钮
     */
    private CountDownButton getCaptchaBt;
    /**
     * 注册按钮
     */
    private Button registerBt;
    /**
     * 分割线
     */
    private View firstLine, // 第一个分割线
            secondLine, // 第二个分割线
            thirdLine, // 第三个分割线
            fourLine, // 第四个分割线
            fifthLine; // 第五个分割线
    /**
     * 配置信息
     */
    private ConfigurationEx configuration;
    /**
     * 手机号输入框
     */
    private EditText phoneNumberEt;
    /**
     * 验证码输入框
     */
    private EditText mmNumberEt;
    /**
     * 密碼输入框
     */
    private EditText passwordEt;
    /**
     * 图片验证码输入框
     */
    private EditText picCodeEt;

    /**
     * 短信广播接收器
     */
    private SmsReceiver mSmsReceiver;
    /**
     * 短信监听的过滤器
     */
    private final IntentFilter mIntentFilter = new IntentFilter();
    /**
     * 同意协议的按钮
     */
    private ImageView selectBox;
    /**
     * 同意协议内容
     */
    private TextView agreementTv;
    /**
     * 注册用户
     */
    private User user;
    /**
     * 验证图片
     */
    private ImageView verifyCode;

    private ProgressBar loadingImg;

    /**
     * Seconds the countdown button runs before the user may ask for another SMS code.
     */
    private static final int REPEAR_SMS_TIMEOUT = 60;
    /**
     * 主面板
     */
    private View main;

    /**
     * Filled by validateRegisterData for the empty check only; the register request reads
     * picCodeEt again when it runs.
     */
    private String captcha;

    /**
     * Last picture code returned by the server. Its key goes with the registration next to the
     * typed picture code, so it must be the one whose image is on screen; it stays null until a
     * fetch succeeds, and then a null key is sent.
     */
    UserRegCode regCode;
    /**
     * 是否已经阅读协议
     */
    private boolean isReadAgreement = true;
    /**
     * Set by the validate methods and the focus listener, then read by onGetAsyncLoadData when the
     * register or captcha request runs, so validation must happen before the task starts.
     */
    private String password;
    private String phoneNumber;
    private String mmNumber;

    private static final String STATE_PASSWORD = "state_password";

    private static final String STATE_PHONE = "state_phone";

    private static final String STATE_MM_NUMBER = "state_mm_number";

    private static final String STATE_IS_READ_AGREEMENT = "state_is_read_agreement";

    /**
     * Session id from UserFootprintHelper, sent with the captcha, picture-code and register
     * requests; null until it is fetched or restored from the saved state.
     */
    private String mUserFootprintSessionId;

    /**
     * 跟踪这个页面用户动作的字段
     */
    private static final String STATE_USERFOOTPRINT = "userfootprint";


    private void checkPassword() {
        checkPasswordByTask();
    }

    private void checkPasswordByTask() {
        // Uses the shorter constructor, with no configuration and no progress message.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, this, CHECK_PASSWORD);
        task.execute();
    }


    /**
     * 获取验证码
     */
    private void getCaptcha() {
        // With no session id yet, the helper is asked for one and the task starts only inside its
        // callback. If the helper gives back null, the id stays null and the request still runs.
        if (mUserFootprintSessionId != null) {
            getCaptchaByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(FastRegisterActivity.this, false, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint userFootprint) {
                    setUserFootPrint(userFootprint);
                    getCaptchaByTask();
                }
            });
        }

    }

    private void getCaptchaByTask() {
        // This constructor also takes the configuration and the "submitting" progress text, unlike
        // the picture-code task.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, GET_CAPTCHA, getString(R.string.submiting));
        task.execute();
    }

    private void getRegCode() {
        // Same session-id-first pattern as getCaptcha, for the picture code.
        if (mUserFootprintSessionId != null) {
            getRegCodeByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(FastRegisterActivity.this, false, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint userFootprint) {
                    setUserFootPrint(userFootprint);
                    getRegCodeByTask();
                }
            });
        }

    }

    private void getRegCodeByTask() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, this, GET_REG_CODE);
        task.execute();
    }

    private void register() {
        // Same session-id-first pattern again; the register request always runs after the id
        // lookup has finished.
        if (mUserFootprintSessionId != null) {
            registerByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(FastRegisterActivity.this, false, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint userFootprint) {
                    setUserFootPrint(userFootprint);
                    registerByTask();
                }
            });
        }

    }

    private void registerByTask() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, REGISTER, getString(R.string.submiting));
        task.execute();
    }

    /**
     * Copies the fields filled by restoreInstanceState into the views, so it must be called after
     * that method.
     */
    private void restoreData(Bundle savedInstanceState) {
        phoneNumberEt.setText(phoneNumber);
        mmNumberEt.setText(mmNumber);
        passwordEt.setText(password);
        if (isReadAgreement) {
            selectBox.setImageResource(R.drawable.ic_contact_checkbox_on);
        }
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // Reads the same five keys that onSaveInstanceState writes. The boolean defaults to false
        // if the key is absent.
        phoneNumber = savedInstanceState.getString(STATE_PHONE);
        mmNumber = savedInstanceState.getString(STATE_MM_NUMBER);
        password = savedInstanceState.getString(STATE_PASSWORD);
        isReadAgreement = savedInstanceState.getBoolean(STATE_IS_READ_AGREEMENT);
        mUserFootprintSessionId = savedInstanceState.getString(STATE_USERFOOTPRINT);
        return true;
    }

    /**
     * 为同意协议控件设置相应的文字
     */
    private void setAgreementText(TextView agreementTv) {
        // The cast relies on fromHtml returning text that supports spans; the result holds a
        // single anchor around the agreement title.
        Spannable spanned = (Spannable) Html
                .fromHtml("我已经阅读并同意"
                        + "<a href=\"http://service.community.example/guize/regist.do\">"
                        + "《示例论坛用户注册协议》" + "</a>");

        // The link spans and their ranges are taken from the original text before the copy's spans
        // are cleared below.
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableStringBuilder underlineSpannable = new SpannableStringBuilder(spanned);
        // Drop the spans from fromHtml; the links are put back as HttpURLSpan.
        underlineSpannable.clearSpans();
        // The builder holds the same characters as spanned, so each start/end pair maps to the
        // same range in the copy, and each link is put back as an HttpURLSpan with the same URL.
        for (URLSpan urlSpan : urlSpans) {
            int start = spanned.getSpanStart(urlSpan);
            int end = spanned.getSpanEnd(urlSpan);
            underlineSpannable.setSpan(new HttpURLSpan(FastRegisterActivity.this, urlSpan.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreementTv.setText(underlineSpannable);
        // Without LinkMovementMethod, taps on the spans would not reach them.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void setUserFootPrint(UserFootprint userFootprint) {
        // A null footprint leaves any existing id unchanged.
        if (userFootprint != null) this.mUserFootprintSessionId = userFootprint.getId();
    }

    /**
     * 验证验证码是否输入
     */
    private boolean validateMMNumber() {
        // The trimmed code is kept in mmNumber, and the register request sends that value.
        mmNumber = mmNumberEt.getText().toString().trim();
        if (TextUtils.isEmpty(mmNumber)) {
            ContextUtils.showToast(this, R.string.check_captcha_error);
            return false;
        }
        return true;
    }

    /**
     * 验证是否输入手机号
     */
    private Boolean validatePhoneNumber() {
        // The trimmed number is kept in phoneNumber for the captcha and register requests. The
        // empty check comes first so that a blank field shows the "required" message instead of
        // the format error.
        phoneNumber = phoneNumberEt.getText().toString().trim();
        // 这里得到手机为空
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result code leaves this screen open on the registration form.
        if (resultCode == Activity.RESULT_OK) {
            // 返回注册的用户名和用户
            Intent intent = new Intent();
            intent.putExtra("constant_username", phoneNumber);
            // user was set in onGetAsyncLoadDataCompleted before PersonalAvatarActivity was
            // started.
            intent.putExtra("constant_user", user);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCaptchaBt) {
            // The request is sent only for a valid number; the countdown restarts later, and only
            // on a successful response.
            if (validatePhoneNumber()) {
                getCaptcha();
            }
        } else if (v == registerBt) {
            // Connectivity is checked before validation, and the keyboard is hidden before the
            // request starts.
            if (ContextUtils.checkNetworkConnection(FastRegisterActivity.this)) {
                if (validateRegisterData()) {
                    InputMethodManager service = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    service.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
                    register();
                }
            } else {
                ContextUtils.showToast(FastRegisterActivity.this, R.string.noconnection);
            }
        } else if (v.getId() == R.id.selectbox || v.getId() == R.id.agreementtext) {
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
            // A tap on the picture asks for a new picture code.
            getRegCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before onNightModeChanged and restoreData run, because both use them
        // directly.
        setContentView(R.layout.fast_register);

        configuration = ApplicationController.getConfiguration(this);
        main = findViewById(R.id.main_layout);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setLeftButtonText(R.string.register);
        upbarView.getBtLeftTextButton().setVisibility(View.VISIBLE);
        //分割线
        firstLine = findViewById(R.id.firstLine);
        secondLine = findViewById(R.id.secondLine);
        thirdLine = findViewById(R.id.thirdLine);
        fourLine = findViewById(R.id.fouthline);
        fifthLine = findViewById(R.id.fifthline);

        phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
        mmNumberEt = (EditText) findViewById(R.id.mm_number_et);
        getCaptchaBt = (CountDownButton) findViewById(R.id.get_captcha_btn);
        // Sets a countdown of REPEAR_SMS_TIMEOUT seconds, with separate labels for the first
        // request and later ones.
        getCaptchaBt.init(this, REPEAR_SMS_TIMEOUT, R.string.click_to_get_captcha, R.string.get_captcha_again, true, this);
        getCaptchaBt.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        //获取密码
        passwordEt = (EditText) findViewById(R.id.password_et);
        passwordEt.setOnFocusChangeListener(this);
        picCodeEt = (EditText) findViewById(R.id.piccode);
        //获取图片验证码
        verifyCode = (ImageView) findViewById(R.id.verifypicture);
        loadingImg = (ProgressBar) findViewById(R.id.progressBar);
        // The first picture code is requested as soon as the view exists, before the other widgets
        // are set up.
        getRegCode();
        verifyCode.setOnClickListener(this);

        registerBt = (Button) findViewById(R.id.regist_btn);
        registerBt.setOnClickListener(this);
        //是否同意协议
        selectBox = (ImageView) findViewById(R.id.selectbox);
        selectBox.setImageResource(R.drawable.register_agree);
        selectBox.setOnClickListener(this);
        agreementTv = (TextView) findViewById(R.id.agreementtext);
        setAgreementText(agreementTv);

        onNightModeChanged();

        // Restoring comes after view setup, so saved text and the agreement flag replace the
        // defaults set above.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            restoreData(savedInstanceState);
        }
        mSmsReceiver = new SmsReceiver();
        mSmsReceiver.setSmsReceiverCallback(this);
        // The system broadcast action for incoming SMS, which SmsReceiver handles.
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // 注册短信监听器
        this.registerReceiver(mSmsReceiver, mIntentFilter);
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return null;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.password_et) {
            if (!hasFocus) {
                String inputPassword = passwordEt.getText().toString();
                if (!TextUtils.isEmpty(inputPassword)) {
                    // This is true when the text differs from the last stored password or none was
                    // stored. For example, a stored "abc" and typed "abc" start no check, while a
                    // typed "abd" does.
                    if (password != null && !inputPassword.equals(password) || password == null) {
                        checkPassword();
                    }
                }
                // Updated on every focus loss, even when the field is empty.
                password = inputPassword;
            }
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask Task, Object model) {

        // Only REGISTER, GET_REG_CODE and GET_CAPTCHA make requests; any other model returns null.
        if (model.equals(REGISTER)) {

            // The key is null if no picture code has loaded yet.
            String key = null;
            if (regCode != null) {
                key = regCode.getKey();
            }
            // The picture code is read straight from the field, not from the captcha field.
            ClientRecvObject clientRecvObject = UserConnector.fastRegister(this, phoneNumber, mmNumber, password, key, picCodeEt.getText().toString(), mUserFootprintSessionId);

            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                User user = (User) clientRecvObject.getClientData();

                // A successful response with no user returns null, so completion treats it as a
                // failure.
                if (user == null)
                    return null;

                UserStoreBo userStoreBo = new UserStoreBo();
                userStoreBo.setUserName(user.getUserName());
                userStoreBo.setUser(user);


                // Default favorites are added and the user is logged in here, before completion
                // opens the avatar screen.
                ForumFavoriteHelper.insertDefaultFavoriteModule(this, user.getLoginId());
                UserUtils.login(this, configuration, userStoreBo);

            }
            return clientRecvObject;

        } else if (model.equals(GET_REG_CODE)) {
            return UserConnector.getRegPictureCode(this, mUserFootprintSessionId);
        } else if (model.equals(GET_CAPTCHA)) {
            return UserConnector.getRegCodeEx(this, phoneNumber, mUserFootprintSessionId);
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object Model) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object model, Object result) {
        // Every model's result is a ClientRecvObject or null.
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;

        if (model.equals(REGISTER)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Clears the stored quick-login user now that a new account is logged in.
                LoginUserManager.setQuickLoginUser(configuration, null);
                user = (User) clientRecvObject.getClientData();

                Intent personalIntent = new Intent(FastRegisterActivity.this,
                        PersonalAvatarActivity.class);
                startActivityForResult(personalIntent, REQ_CODE_PERSONAL_AVATAR);

            } else {
                // 注册失败，向用户显示错误信息
                ClientMessageUtils.showErrorMessage(FastRegisterActivity.this, clientRecvObject);
                // After a failed registration a fresh picture code is fetched, so the next attempt
                // uses a new image and key.
                LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, this, GET_REG_CODE);
                task.execute();
            }
        } else if (model.equals(GET_REG_CODE)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserRegCode regCode = (UserRegCode) clientRecvObject.getClientData();
                this.regCode = regCode;
                // The progress bar shows while the image loads. Cancel or failure hides it and
                // shows the fallback drawable.
                ImageLoaderUtils.createImageLoader(this).displayImage(regCode.getImageUrl(), verifyCode, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        FastRegisterActivity.this.loadingImg.setVisibility(View.GONE);
                        FastRegisterActivity.this.verifyCode.setImageResource(R.drawable.register_fetch_code);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        FastRegisterActivity.this.loadingImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        FastRegisterActivity.this.loadingImg.setVisibility(View.GONE);
                        FastRegisterActivity.this.verifyCode.setImageResource(R.drawable.register_fetch_code);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        FastRegisterActivity.this.loadingImg.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                ClientMessageUtils.showErrorMessage(FastRegisterActivity.this, clientRecvObject);
            }

        } else if (model.equals(GET_CAPTCHA)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ContextUtils.showToast(FastRegisterActivity.this, R.string.get_captcha_success);
                // The countdown restarts only after the server confirms that the SMS was sent.
                getCaptchaBt.resetCountDown();
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (model.equals(CHECK_PASSWORD) && clientRecvObject != null) {
            clientRecvObject.isSuccess();
        }
    }


    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // getAppBackgroundColor is used as a color value, while getSectionLine is used as a
        // drawable resource id below.
        int backgroundResId = StyleUtils.getAppBackgroundColor(this);
        main.setBackgroundColor(backgroundResId);
        int lineBackColor = StyleUtils.getSectionLine(this);
        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(this));

        passwordEt.setTextColor(mainColor);
        passwordEt.setHintTextColor(secondaryColor);

        picCodeEt.setTextColor(mainColor);
        picCodeEt.setHintTextColor(secondaryColor);

        agreementTv.setTextColor(secondaryColor);
        agreementTv.setHighlightColor(backgroundResId);

        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);


        firstLine.setBackgroundResource(lineBackColor);
        secondLine.setBackgroundResource(lineBackColor);
        thirdLine.setBackgroundResource(lineBackColor);
        fourLine.setBackgroundResource(lineBackColor);
        fifthLine.setBackgroundResource(lineBackColor);

        phoneNumberEt.setTextColor(mainColor);
        phoneNumberEt.setHintTextColor(secondaryColor);

        mmNumberEt.setTextColor(mainColor);
        mmNumberEt.setHintTextColor(secondaryColor);
        // Night mode, read from the user configuration, picks the captcha button background; a
        // null configuration gets the day drawable.
        if (userConfiguration != null && userConfiguration.isNightMode()) {
            getCaptchaBt.setBackgroundResource(R.drawable.register_mm_verify_code_night);
        } else {
            getCaptchaBt.setBackgroundResource(R.drawable.register_countdown);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the receiver listens only while the screen
        // is in the foreground.
        this.unregisterReceiver(mSmsReceiver);
    }

    @Override
    public void onResult(SmsMessage[] messages) {
        // Bodies of a multi-part message are joined in order before extraction, so a code split
        // across parts can still be found.
        StringBuffer sb = new StringBuffer();
        for (SmsMessage msg : messages) {
            sb.append(msg.getMessageBody());
        }
        String checkCodeMsgBody = sb.toString();
        String verificationCode = SmsReceiver.getVerificationCode(checkCodeMsgBody);
        mmNumberEt.setText(verificationCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(mSmsReceiver, mIntentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The phone number and code are saved trimmed, and the password untrimmed, matching how
        // each is read elsewhere.
        outState.putString(STATE_PHONE, phoneNumberEt.getText().toString().trim());
        outState.putString(STATE_MM_NUMBER, mmNumberEt.getText().toString().trim());
        outState.putString(STATE_PASSWORD, passwordEt.getText().toString());
        outState.putBoolean(STATE_IS_READ_AGREEMENT, isReadAgreement);
        outState.putString(STATE_USERFOOTPRINT, mUserFootprintSessionId);
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String identifier) {
        // Index 0 is the back button; index 1 opens the complete-registration screen.
        if (index == 0) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(phoneNumberEt.getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(mmNumberEt.getWindowToken(), 0);
            this.finish();
        } else {
            if (index == 1) {
                // 完善信息
                ActivityBuilder.showUserCompleteRegisterActivity(this);
            }
        }
    }

    /**
     * 验证注册页面的信息
     */
    protected boolean validateRegisterData() {
        // Checks run in this order: phone number, SMS code, password present, password pattern,
        // picture code, agreement. The first failure shows its toast and returns false.
        password = passwordEt.getText().toString();
        captcha = picCodeEt.getText().toString();
        if (!validatePhoneNumber()) {
            return false;
        }
        if (!validateMMNumber()) {
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        }
        // A result of 2 means serial characters and 1 means repeated characters; any other value,
        // such as 0, passes.
        int error = RegexpUtils.checkPasswordContent(password);
        if (error == 2) {
            ContextUtils.showToast(this, R.string.check_password_serial);
            return false;
        }
        if (error == 1) {
            ContextUtils.showToast(this, R.string.check_password_repeat);
            return false;
        }
        if (TextUtils.isEmpty(captcha)) {
            ContextUtils.showToast(this, R.string.check_picture_code_error);
            return false;
        }
        if (!isReadAgreement) {
            ContextUtils.showToast(this, R.string.read_agreement);
            return false;
        }

        return true;
    }
}
