/*
 * Hosts a full-screen JavaScript-bridge web view that loads the URL passed in the "constant_data"
 * extra and lets the page drive navigation. onCreate reads the URL and builds the layout, then
 * setWebView configures the view before the page loads. setWebView registers two bridge handlers
 * and a download listener; both can launch an installed external app by explicit package and
 * component, or fall back to an ACTION_VIEW intent. The lifecycle methods forward pause, resume
 * and destroy to the web view, clearing its cache before it is destroyed.
 */
package cn.ralvonex.light.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;

import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class VisionWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private BridgeWebView mWebView;

    private String mUrl;

    /**
     * Callers must use this helper or the same "constant_data" key, since onCreate reads the URL
     * only under that key. A missing extra leaves mUrl null, and that null is still passed to
     * loadUrl.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, VisionWebViewActivity.class);
        intent.putExtra("constant_data", url);
        context.startActivity(intent);
    }

    private static final String TAG = "WebViewFullScreenActivity";

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("constant_data");

        setContentView(R.layout.activity_web_vision);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setAlpha(0.8f);
        back.setOnClickListener(this);
        SystemBarCompatUtils.setFullScreenImmerse(this);
        mWebView = (BridgeWebView) findViewById(R.id.webview);
        // Settings and handlers are installed before loadUrl, so the first page already runs with
        // JavaScript enabled and the bridge handlers registered.
        setWebView();
        Log.e(TAG, "dot_item  :" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    /**
     * 检查APP 是否安装
     */
    private boolean checkAppInstalled() {
        // Returns true only when the package is found and the explicit-component launch does not
        // throw. Any exception from startActivity is swallowed and reported as false, so callers
        // fall back to opening the URL in a viewer. FLAG_ACTIVITY_NEW_TASK starts the target in
        // its own task.
        if (checkAppInstalled(VisionWebViewActivity.this, "com.ylive.ylive")) {
            try {
                ContextUtils.showToast(VisionWebViewActivity.this, "正在尝试打开陌友同城交友APP");
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.ylive.ylive", "com.ylive.ylive.activity.main.MainActivity");
                intent.setComponent(cn);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    private void setWebView() {
        WebSettings webSettings = mWebView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the web view's cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());


        // The page calls these handler names through the bridge. Neither handler invokes the
        // CallBackFunction, so the page never receives a reply.
        mWebView.registerHandler("down_ylive_app", (data, function) -> handleDownYliveApp(data, function));
        mWebView.registerHandler("dot_item", (data, function) -> handleDotItem(data, function));


        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.v(TAG, "url :" + url);
                // Empty download URLs are ignored. A URL containing the fixed package name is
                // first tried as an app launch and is opened in a viewer only if that launch
                // fails; any other URL goes straight to the viewer.
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("com.ylive.ylive")) {//跳转APP

                        if (!checkAppInstalled()) { //如果未安装APP 打开浏览器
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {  //打开浏览器下载
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void handleDotItem(String data, CallBackFunction callBack) {
        Log.e(TAG, "dot_item  :" + data);
        // Finishing before the static startActivity replaces this instance with a new one for the
        // page-supplied URL rather than stacking a second copy.
        finish();
        startActivity(this, data);
    }

    private void handleDownYliveApp(String data, CallBackFunction callBack) {
        checkAppInstalled();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The cache is cleared before destroy, because the web view must not be used after
            // destroy.
            mWebView.clearCache(true);
            mWebView.destroy();
        }
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            // Pausing the web view stops its page processing while the activity is in the
            // background; onResume below restores it after super.onResume.
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * Returns false for a null or empty name without querying. Otherwise a NameNotFoundException
     * leaves packageInfo null, so the result is false and a stack trace is printed. Flags 0 asks
     * only for basic package info.
     */
    private static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

}
