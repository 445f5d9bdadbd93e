/*
 * Lets the user edit and send a share text for a platform named in the launch intent's extras.
 * onCreate reads the content, platform, URL and image path. It prefills an editor with the content
 * wrapped in title marks plus an attribution suffix, and wires the up-bar buttons. Sending routes
 * the twitter type to an in-app post run in an AsyncTask, and every other type to SSOShareHelper.
 * Weibo SDK results, received through onNewIntent and the WbShareCallback methods, are funnelled
 * into onCancel, onComplete and onError. Those methods queue messages on one Handler, whose
 * callback hides the progress bar, shows a toast and closes the screen on success.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.sso.callback.IPlatformShareCallback;
import cn.ralvonex.sso.share.ShareSinaWeibo;
import cn.ralvonex.sso.util.SSOShareHelper;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.HashMap;

public class SSOShareActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, Handler.Callback, IPlatformShareCallback, WbShareCallback {
    /**
     * Intent extra keys the launcher must use. SHARE_CONTENT, SSO_PLATFORM_NAME and SSO_SHARE_URL
     * are read through getExtras().
     */
    public static final String SHARE_CONTENT = "sharecontent";
    public static final String SSO_IMAGEPATH = "imagepath";
    public static final String SSO_PLATFORM_NAME = "platform";
    public static final String SSO_SHARE_URL = "url";
    /**
     * Values for msg.arg1 in handleMessage. For failures, arg2 and obj carry the error code and
     * the error text.
     */
    private static final int SHARE_CANCEL = 0x01;
    private static final int SHARE_SUCCESS = 0x02;
    private static final int SHARE_FAIL = 0x03;
    /**
     * Platform name that sends through the in-app twitter path instead of SSOShareHelper.
     */
    public static final String TWITTER_TYPE = "twitter";
    public static ShareSinaWeibo cShareSinaWeibo;
    static final String TAG = SSOShareActivity.class.getSimpleName();
    /**
     * Created with the activity, so handleMessage runs on the main thread whichever thread a share
     * callback arrives on.
     */
    private final Handler handler = new Handler(this);
    private UpbarView upbarView;
    private EditText contentEditText;
    private String shareContent;
    private String ssoType;
    private String url;
    private String imagePath;
    private SSOShareHelper mSSOShareHelper;
    /**
     * Progress indicator that every handled message hides.
     */
    private ProgressBar shareFresh;

    private void getIntentData() {
        Intent intent = getIntent();
        // getExtras() must be non-null, because the first three values are read from it directly.
        // The image path is read with getStringExtra instead.
        shareContent = intent.getExtras().getString(SHARE_CONTENT);
        ssoType = intent.getExtras().getString(SSO_PLATFORM_NAME);
        url = intent.getExtras().getString(SSO_SHARE_URL);
        imagePath = intent.getStringExtra(SSO_IMAGEPATH);
    }

    private void initialView() {
        upbarView = (UpbarView) findViewById(R.id.sso_share_top);
        upbarView.setUpbarCallbackListener(this);
        contentEditText = (EditText) findViewById(R.id.sso_share_content_edittext);
        shareFresh = (ProgressBar) findViewById(R.id.sso_share_fresh);
        StringBuilder builder = new StringBuilder();
        // The sina_weibo type gets a different attribution suffix. Every type has the content
        // wrapped in 《》 marks.
        if ("sina_weibo".equals(ssoType)) {
            builder.append("《");
            builder.append(shareContent);
            builder.append("》");
            builder.append("(分享自@天涯社区)");
        } else {
            builder.append("《");
            builder.append(shareContent);
            builder.append("》");
            builder.append("(分享自天涯社区)");
        }
        contentEditText.setText(builder.toString());
    }

    private void share(String shareName) {
        // Only the exact type "twitter" posts in-app. Other types go to the helper with the URL,
        // the image path and an empty parameter map.
        if (TWITTER_TYPE.equals(ssoType)) {
            twitter(shareName, url);
        } else {
            HashMap<String, String> param = new HashMap<String, String>();
            mSSOShareHelper.share(ssoType, shareName, url, imagePath, param);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides the progress bar first, including unknown arg1 values.
        shareFresh.setVisibility(View.GONE);
        switch (msg.arg1) {
            // Cancel falls through to the failure branch, so a cancel also logs and shows the
            // share_fail toast.
            case SHARE_CANCEL:
            case SHARE_FAIL:
                Log.e(TAG, "SHARE_FAIL: type:" + msg.arg2 + " error:" + msg.obj);
                //新浪微博返回20019错误码时单独提示
                if (msg.arg2 == 2015 && ((String) msg.obj).contains("20019")) {
                    ContextUtils.showToast(this, R.string.sinaweibo_err_code_20019);
                } else {
                    ContextUtils.showToast(this, R.string.share_fail);
                }
                break;
            case SHARE_SUCCESS:
                ContextUtils.showToast(this, R.string.share_success);
                finish();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well. On a plain Handler,
        // that method does nothing.
        return false;
    }

    @Override
    public void onCancel() {
        // obtainMessage already targets this handler, so sendToTarget queues the message for
        // handleMessage.
        Message msg = handler.obtainMessage();
        msg.arg1 = SHARE_CANCEL;
        msg.sendToTarget();
    }

    @Override
    public void onComplete() {
        Message msg = handler.obtainMessage();
        msg.arg1 = SHARE_SUCCESS;
        msg.sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_share_main);
        mSSOShareHelper = new SSOShareHelper(this);
        // getIntentData must run before initialView, because the prefill depends on ssoType and
        // shareContent.
        mSSOShareHelper.setPlatformShareCallback(this);
        getIntentData();
        initialView();
        // Uses the views found in initialView, so it must come after that call.
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(int errcode, String msg) {
        // Both the code and the text are carried, so handleMessage can log them and pick the
        // toast.
        Message message = handler.obtainMessage();
        message.arg1 = SHARE_FAIL;
        message.arg2 = errcode;
        message.obj = msg;
        message.sendToTarget();
    }

    /**
     * 处理新浪微博客户端分享后返回的结果
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents that carry the Weibo response code are handed to the SDK, which reports
        // back through the onWbShare methods below. Other intents take the normal path.
        if (intent.getExtras() != null && intent.getExtras().containsKey("_weibo_resp_errcode")) {
            WbShareHandler wbShareHandler = new WbShareHandler(this);
            wbShareHandler.doResultIntent(intent, this);
        } else {
            super.onNewIntent(intent);
        }

    }

    @Override
    public void onNightModeChanged() {
        // The editor is drawn white on black or black on white, depending on StyleUtils.
        upbarView.onNightModeChanged();
        contentEditText.setBackgroundColor(StyleUtils.getColorOrDrawable(this,
                Color.BLACK, Color.WHITE));
        contentEditText.setTextColor(StyleUtils.getColorOrDrawable(this,
                Color.WHITE, Color.BLACK));
    }

    @Override
    public void onUpbarButtonClick(View item, int buttonPosition, String key) {
        // Position 0 closes the screen and hides the keyboard. Position 1 sends the edited text
        // and does nothing when the text is empty.
        if (buttonPosition == 0) {
            finish();
            ContextUtils.hideSoftInput(getApplicationContext(), contentEditText);
        } else if (buttonPosition == 1) {// 发送
            String content = contentEditText.getText().toString();
            if (content != null && !content.equals("")) {
                share(content);
            }
        }
    }

    @Override
    public void onWbShareCancel() {
        // Weibo SDK outcomes reuse the same message paths as the helper callbacks.
        onCancel();
    }

    @Override
    public void onWbShareFail() {
        // A Weibo failure becomes error code 2015 with an empty message.
        onError(2015, "");
    }

    @Override
    public void onWbShareSuccess() {
        onComplete();
    }

    /*************************************
     * twitter
     **********************************************/
    public void twitter(String str, String url) {
        // With no connection, a toast is shown and the method returns before any statistic or
        // request.
        if (!ContextUtils.checkNetworkConnection(SSOShareActivity.this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        UserEventStatistics.stateBaiduEvent(this, "点击了站内分享");
        ConfigurationEx configuration = ApplicationController.getConfiguration(this);
        // Joins the text and the URL with one space. For example, "abc" and "u1" give "abc u1".
        final String shareContent = String.format("%1$s %2$s", str, url);
        new AsyncTask<Void, Void, ClientRecvObject>() {

            @Override
            protected ClientRecvObject doInBackground(Void... params) {
                // The post runs on a background thread, for the login user read from the
                // configuration.
                return TwitterConnector.newRalvonex(SSOShareActivity.this, shareContent, null, LoginUserManager.getLoginUser(configuration), "");
            }

            @Override
            protected void onPostExecute(ClientRecvObject result) {
                // onPostExecute runs on the main thread. A null result shows a network error, and
                // a failed result shows its own message. Only a success closes the screen.
                if (result != null && result.isSuccess()) {
                    UserEventStatistics.stateBaiduEvent(SSOShareActivity.this, "站内分享成功");
                    ContextUtils.showToast(SSOShareActivity.this, "分享成功");
                    SSOShareActivity.this.finish();
                } else {
                    if (result != null) {
                        ContextUtils.showToast(SSOShareActivity.this, result.getMessage());
                    } else {
                        ContextUtils.showToast(SSOShareActivity.this, R.string.networkconnecterror);
                    }
                    UserEventStatistics.stateBaiduEvent(SSOShareActivity.this, "站内分享失败");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
