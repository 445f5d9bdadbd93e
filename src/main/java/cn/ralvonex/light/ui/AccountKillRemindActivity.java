/*
 * Shows the account-deactivation agreement page in the SDK WebView, with a loading dialog visible
 * while each page loads and hidden when the page finishes. The confirm button opens
 * AccountKillConfirmActivity, and the first upbar button closes this screen.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 注销账号的用户协议界面
 */
public class AccountKillRemindActivity extends ActivityExBase implements View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Created in onCreate before the WebView client is attached, because the client's page
     * callbacks call into it for every load.
     */
    private LoadDataAsyncTaskEx loadDataAsyncTaskEx;

    private WebView webView;

    public void onClick(View view) {
        Intent intent = new Intent(this, AccountKillConfirmActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_kill_remind);

        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.root));

        findViewById(R.id.confirm_btn).setOnClickListener(this);
        UpbarView upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        // Must exist before loadUrl below, since the first load fires onPageStarted, which uses
        // this helper.
        loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, null);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadDataAsyncTaskEx.dismissLoadingProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadDataAsyncTaskEx.showLoadingProgress(AccountKillRemindActivity.this, "正在加载页面...");
            }

            // Every link is loaded in this same WebView and true is returned, so navigation stays
            // inside the screen; each such load triggers onPageStarted and onPageFinished again,
            // so the loading dialog shows and hides once more.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("http://service.forum.example/m/html/rule/deactive.html");
    }

    /**
     * Left empty, so the page is not re-themed when night mode changes.
     */
    @Override
    public void onNightModeChanged() {
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String message) {
        // Index 0 is treated as the back button; other indices are ignored.
        if (index == 0) {
            finish();
        }
    }
}
