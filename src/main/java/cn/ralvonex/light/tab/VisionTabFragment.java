/*
 * Shows a web page in a bridged WebView inside a tab and answers calls the page makes through the
 * JavaScript bridge. onCreate must run before initContentView, because it sets the configuration
 * that loadUrl uses to find the logged-in user. When a user is logged in, the URL carries the
 * login id and encoded user name, and each User event posted on the event bus reloads it. The page
 * can ask to open an item in another activity or to launch another installed app, and downloads of
 * other links go to a viewing app.
 */
package cn.ralvonex.light.tab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.ui.VisionWebViewActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class VisionTabFragment extends TabFragmentBase {

    private final static String TAG = "VisionTabFragment";

    private final static String VISION_URL = "https://vision.example/app/index.html#/?platform=RALVONEX";

    private ConfigurationEx mConfiguration;
    private BridgeWebView mWebView;

    /**
     * Answers the page's "down_ylive_app" bridge call by trying to launch the installed app
     * through checkAppInstalled().
     */
    private void downloadYliveApp(String data, CallBackFunction function) {
        checkAppInstalled();
    }

    /**
     * Answers "dot_item" by passing the page's string unchanged to
     * VisionWebViewActivity.startActivity with the host activity.
     */
    private void openDotItem(String data, CallBackFunction function) {
        Log.e(TAG, "dot_item  :" + data);
        VisionWebViewActivity.startActivity(getActivity(), data);
    }

    /**
     * Returns true only when the package is found and its main activity was started; a missing
     * package or any exception while starting gives false, which makes the download listener fall
     * back to a viewing intent.
     */
    private boolean checkAppInstalled() {
        if (checkAppInstalled(getContext(), "com.ylive.ylive")) {
            try {
                ContextUtils.showToast(getContext(), "正在尝试打开星语同城交友APP");
                Intent intent = new Intent();
                // The new-task flag starts the other app's activity in its own task rather than on
                // this app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = new ComponentName("com.ylive.ylive",
                        "com.ylive.ylive.activity.main.MainActivity");
                intent.setComponent(comp);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * With no login user the bare URL is used; otherwise the login id is appended as is and the
     * name is form-encoded, so a name "a b" is sent as "a+b".
     */
    private void loadUrl() {
        User user = LoginUserManager.getLoginUser(mConfiguration);
        String vurl = VISION_URL;
        if (user != null) {
            vurl = VISION_URL + "&uniquecode=" + user.getLoginId() + "&nickname=" + URLEncoder.encode(user.getUserName());
        }
        Log.v(TAG, "loadUrl:  " + vurl);
        mWebView.loadUrl(vurl);
    }

    /**
     * Runs before loadUrl so the settings and bridge handlers are in place when the page starts.
     */
    private void setWebView() {
        WebSettings webSettings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        // With no cache, every load fetches the page from the network again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        // These names must match the names the page uses when it calls through the bridge.
        mWebView.registerHandler("down_ylive_app", (data, function) -> downloadYliveApp(data, function));
        mWebView.registerHandler("dot_item", (data, function) -> openDotItem(data, function));

        // Content the WebView would download instead of showing is sent here.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.v(TAG, "url :" + url);
                if (!TextUtils.isEmpty(url)) {
                    // Other apps' links, and a ylive link whose app can't be opened, go to the browser.
                    if (!url.contains("com.ylive.ylive") || !checkAppInstalled()) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * mWebView stays null until this runs, which is why onDestroy checks it before use.
     */
    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        mWebView = (BridgeWebView) rootView.findViewById(R.id.webview);
        setWebView();
        loadUrl();
    }

    @Override
    protected void initialize() {
    }

    @Override
    public void onNightModeChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While registered, the bus delivers each posted User to onEventMainThread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Set here so that loadUrl, called later from initContentView, can look up the login user.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            // Passing true also removes the cache's disk files; after destroy the WebView must not
            // be used again.
            mWebView.clearCache(true);
            mWebView.destroy();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted User; the URL is rebuilt from the
     * login user read from the configuration, not from the posted object.
     */
    public void onEventMainThread(User user) {
        loadUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected TabEnum getTab() {
        return null;
    }

    @Override
    protected void resetHeaderBar() {
    }

    /**
     * A null or empty name gives false at once; NameNotFoundException leaves the info null, so an
     * unknown package also gives false.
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

    private class MonitorWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading:  " + url);
            return true;
        }
    }
}
