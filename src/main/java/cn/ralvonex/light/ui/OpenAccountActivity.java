/*
 * Runs an account-opening form that collects an email, a password typed twice and a picture
 * captcha, then submits them for the User passed in the launching intent. A captcha fetch starts
 * in onCreate and again on each tap of the captcha image; a successful fetch stores the returned
 * UserRegCode, whose key goes out with the submission. On submit, validateRegisterData copies the
 * form text into the m-prefixed fields, and only then is the SUBMIT task started, which reads
 * those fields when calling TybConnector.openAccount. Both tasks report back through
 * onGetAsyncLoadDataCompleted, which branches on the same action string. A success sets RESULT_OK,
 * finishes, and fires the static one-shot callback once; a failure shows the server message and
 * fetches a new captcha.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.HttpURLSpan;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class OpenAccountActivity extends ActivityExBase implements View.OnClickListener, AsyncLoadDataListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    private static final int REQ_CODE_PERSONAL_AVATAR = 1;
    /**
     * Action keys passed to LoadDataAsyncTaskEx and compared with equals in both listener methods
     * to choose the work and the result handling.
     */
    private static final String SUBMIT = "SUBMIT";
    private static final String GET_VERIFY_CODE = "get_verify_code";
    /**
     * Bundle keys; despite its name, STATE_PHONE holds the trimmed email text.
     */
    private static final String STATE_PHONE = "state_phone";
    private static final String STATE_PASSWORD = "state_password";
    /**
     * Static, so it outlives any one activity instance; it is invoked at most once per assignment
     * because the success path nulls it right after calling onOpend.
     */
    private static RalvoNexBeiHelper.IOnOpenAccount gIOnOpenAccountSingleShotCallBack = null;
    private static final String AgreementURL = "http://agreement.example/jsp/m/account/agreement.jsp";
    private final boolean isReadAgreement = true;
    /**
     * Read from the "constant_data" extra; if it is absent, onCreate finishes before any view is
     * bound.
     */
    private User user;
    private UpbarView upbarView;
    private View main;
    private View firstLine, secondLine, thirdLine, fourLine, fifthLine;
    private Button btnSubmit;
    private EditText etEmail, etPassword, etPasswordConfirm, picCode;
    /**
     * Snapshot of the form, filled by validateRegisterData (or from the saved bundle) and read by
     * the SUBMIT branch of onGetAsyncLoadData.
     */
    private String mEmail, mPassword, mPasswordConfirm, mCaptcha;
    private ConfigurationEx configuration;
    private ProgressBar loadingImg;
    private ImageView verifyCode, selectBox;
    private TextView agreementTv;
    /**
     * Null until the first successful captcha fetch; each later success replaces it, so the
     * submitted key always belongs to the latest image shown.
     */
    UserRegCode regCode;

    /**
     * Replaces the pending callback; passing null clears it.
     */
    public static void resetOpenAccountSingleShotCallBack(RalvoNexBeiHelper.IOnOpenAccount callBack) {
        gIOnOpenAccountSingleShotCallBack = callBack;
    }

    /**
     * Writes the restored fields back into the edit texts, so restoreInstanceState must run first;
     * the bundle argument itself is not read.
     */
    private void restoreData(Bundle savedInstanceState) {
        etEmail.setText(mEmail);
        etPassword.setText(mPassword);
        etPasswordConfirm.setText(mPasswordConfirm);
    }

    /**
     * Reads only the email and password; always returns true.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEmail = savedInstanceState.getString(STATE_PHONE);
        mPassword = savedInstanceState.getString(STATE_PASSWORD);
        return true;
    }

    /**
     * Builds an HTML anchor around the agreement text, lets Html.fromHtml turn it into URLSpans,
     * then copies the text and swaps each URLSpan for an HttpURLSpan over the same range.
     */
    private void setAgreementText(TextView textView) {
        CharSequence text = getText(R.string.tyb_agreementtext1) + "<a href=" + AgreementURL + ">" + getText(R.string.tyb_agreementtext2) + "</a>";
        Spannable textSpan = (Spannable) Html.fromHtml(text.toString());
        URLSpan[] urlSpans = textSpan.getSpans(0, textSpan.length(), URLSpan.class);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(textSpan);
        // clearSpans drops every span in the copy; the start and end offsets are still read from
        // textSpan, which keeps the original spans.
        ssBuilder.clearSpans();
        for (URLSpan urlSpan : urlSpans) {
            String url = urlSpan.getURL();
            HttpURLSpan httpURLSpan = new HttpURLSpan(this, url);
            ssBuilder.setSpan(httpURLSpan, textSpan.getSpanStart(urlSpan), textSpan.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // The network check comes before validation, so with no connection no field is read or
            // checked.
            if (!ContextUtils.checkNetworkConnection(this)) {
                ContextUtils.showToast(this, R.string.noconnection);
                return;
            }
            // Must precede the task: the submit call uses the m-prefixed fields this method fills,
            // and a null regCode is rejected here.
            if (!validateRegisterData()) return;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            // Unlike the captcha fetches, the submit task also gets the configuration and the
            // "submitting" message.
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, SUBMIT, getString(R.string.submiting));
            loadDataAsyncTask.execute();
        } else if (R.id.verifypicture == v.getId()) {
            new LoadDataAsyncTaskEx(this, this, GET_VERIFY_CODE).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_account);
        user = (User) getIntent().getSerializableExtra("constant_data");
        if (user == null) {
            finish();
            return;
        }
        configuration = ApplicationController.getConfiguration(this);
        main = findViewById(R.id.main_layout);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.getBtLeftTextButton().setVisibility(View.VISIBLE);
        firstLine = findViewById(R.id.firstLine);
        secondLine = findViewById(R.id.secondLine);
        thirdLine = findViewById(R.id.thirdLine);
        fourLine = findViewById(R.id.fouthline);
        fifthLine = findViewById(R.id.fifthline);
        etEmail = (EditText) findViewById(R.id.editTextEmail);
        etPassword = (EditText) findViewById(R.id.editTextPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.editTextPasswordConfirm);
        picCode = (EditText) findViewById(R.id.piccode);
        verifyCode = (ImageView) findViewById(R.id.verifypicture);
        loadingImg = (ProgressBar) findViewById(R.id.progressBar);
        // Started before the user can press submit, so regCode is usually set by the time
        // validation runs.
        new LoadDataAsyncTaskEx(this, this, GET_VERIFY_CODE).execute();
        verifyCode.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        selectBox = (ImageView) findViewById(R.id.selectbox);
        selectBox.setImageResource(R.drawable.register_agree);
        selectBox.setOnClickListener(this);
        agreementTv = (TextView) findViewById(R.id.agreementtext);
        setAgreementText(agreementTv);
        // Touches nearly every bound view, so it must come after all findViewById calls.
        onNightModeChanged();
        // Restoring last overwrites whatever the edit texts already held.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            restoreData(savedInstanceState);
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object action) {
        if (action.equals(SUBMIT)) {
            // getKey is reached only after validateRegisterData has confirmed regCode is not null.
            ClientRecvObject recvObject =  TybConnector.openAccount(this, user, mPassword, mEmail, mCaptcha, regCode.getKey());
            if (null != recvObject) {
                recvObject.isSuccess();
            }
            return recvObject;
        } else if (action.equals(GET_VERIFY_CODE)) {
            return UserConnector.getRegPictureCode(OpenAccountActivity.this);
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object action) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object action, Object data) {
        // Cast happens before the action check and is shared by both branches; a null result
        // passes the cast and is caught by the null checks.
        ClientRecvObject recvObject = (ClientRecvObject) data;
        if (action.equals(SUBMIT)) {
            if(recvObject!=null&&recvObject.isSuccess()){
                ContextUtils.showToast(this, R.string.open_account_success);
                setResult(RESULT_OK);
                finish();
                // Called after finish so the result is already set when the callback runs.
                if(gIOnOpenAccountSingleShotCallBack!=null) {
                    gIOnOpenAccountSingleShotCallBack.onOpend();
                    gIOnOpenAccountSingleShotCallBack = null;
                }
            } else {
                // Null results also land here; a new captcha is fetched so the next attempt sends
                // a fresh key and image.
                ClientMessageUtils.showErrorMessage(this, recvObject);
                new LoadDataAsyncTaskEx(this, this, GET_VERIFY_CODE).execute();
            }
        } else if (action.equals(GET_VERIFY_CODE)) {
            if(recvObject!=null&&recvObject.isSuccess()){
                regCode = (UserRegCode) recvObject.getClientData();
                // The listener only toggles the progress bar; on cancel or failure it shows the
                // register_fetch_code drawable, and tapping the image runs the fetch again.
                ImageLoaderUtils.createImageLoader(this).displayImage(regCode.getImageUrl(), verifyCode, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loadingImg.setVisibility(View.VISIBLE);
                    }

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
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadingImg.setVisibility(View.GONE);
                        verifyCode.setImageResource(R.drawable.register_fetch_code);
                    }

                });
            } else {
                // regCode keeps its previous value, so after a first failed fetch submission stays
                // blocked.
                ClientMessageUtils.showErrorMessage(this, recvObject);
            }

        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        int main_bg = StyleUtils.getAppBackgroundColor(this);
        int title_bg = getResources().getColor(StyleUtils.getMainColorRes(this));
        main.setBackgroundColor(main_bg);
        int line = StyleUtils.getSectionLine(this);
        int content_title = getResources().getColor( StyleUtils.getSecondaryColorRes(this));
        etPassword.setTextColor(title_bg);
        etPassword.setHintTextColor(content_title);
        picCode.setTextColor(title_bg);
        picCode.setHintTextColor(content_title);
        agreementTv.setTextColor(content_title);
        // The highlight color matches the background, so the tap highlight on the agreement link
        // does not stand out.
        agreementTv.setHighlightColor(main_bg);
        firstLine.setBackgroundResource(line);
        secondLine.setBackgroundResource(line);
        thirdLine.setBackgroundResource(line);
        fourLine.setBackgroundResource(line);
        fifthLine.setBackgroundResource(line);
        etEmail.setTextColor(title_bg);
        etEmail.setHintTextColor(content_title);
        etPasswordConfirm.setTextColor(title_bg);
        etPasswordConfirm.setHintTextColor(content_title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_PHONE, etEmail.getText().toString().trim());
        outState.putString(STATE_PASSWORD, etPassword.getText().toString());
    }

    @Override
    public void onUpbarButtonClick(View v, int btnId, String title) {
        // Button id 0 hides the keyboard from the email and password fields, then finishes without
        // setting a result; other ids do nothing.
        switch (btnId) {
            case 0:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as ImageLoadingListener toast; the fields are
     * overwritten even when validation fails.
     */
    protected boolean validateRegisterData() {
        // Only the email is trimmed; passwords and the captcha are taken as typed.
        mEmail = etEmail.getText().toString().trim();
        mPassword = etPassword.getText().toString();
        mPasswordConfirm = etPasswordConfirm.getText().toString();
        mCaptcha = picCode.getText().toString();
        if (TextUtils.isEmpty(mEmail)) {
            ContextUtils.showToast(this, R.string.empty_email);
            return false;
        } else if (!RegexpUtils.checkEmailValid(mEmail)) {
            ContextUtils.showToast(this, R.string.invalid_email);
            return false;
        } else if (TextUtils.isEmpty(mPassword)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        } else if (!mPassword.matches("[A-Za-z0-9]{6,20}")) {
            ContextUtils.showToast(this, R.string.password_reg_num_alpha);
            return false;
        } else if (!RegexpUtils.checkPasswordLen(mPassword)) {
            ContextUtils.showToast(this, R.string.check_password_len);
            return false;
        } else {
            // A result of 2 or 1 rejects the password with its own message; any other value lets
            // the remaining checks run.
            int result = RegexpUtils.checkPasswordContent(mPassword);
            if (result == 2) {
                ContextUtils.showToast(this, R.string.check_password_serial);
                return false;
            } else if (result == 1) {
                ContextUtils.showToast(this, R.string.check_password_repeat);
                return false;
            } else if (TextUtils.isEmpty(mPasswordConfirm)) {
                ContextUtils.showToast(this, R.string.password_confirm_empty);
                return false;
            } else if (!mPassword.equals(mPasswordConfirm)) {
                ContextUtils.showToast(this, R.string.passwords_not_match);
                return false;
            } else if (regCode == null) {
                ContextUtils.showToast(this, R.string.request_verify_code);
                return false;
            } else if (TextUtils.isEmpty(mCaptcha)) {
                ContextUtils.showToast(this, R.string.check_picture_code_error);
                return false;
            }
        }
        return true;
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return null;
    }
}
