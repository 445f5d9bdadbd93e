/*
 * Shows a web page in a WebView and changes its behaviour by a WebViewEnum type taken from the
 * launching Intent. onCreate reads the extras, resets the cookie store, binds the views and calls
 * setWebView. setWebView sets up the WebView, adds login cookies or headers, loads the start URL
 * and installs MonitorWebClient or VideoWebClient. MonitorWebClient watches page starts, link
 * clicks and errors. On certain URLs it stores a login taken from cookies, marks the account
 * active, logs out, or opens other activities. MyWebChromeClient runs the progress bar and title,
 * and keeps file chooser callbacks until onActivityResult answers them.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.notify.ActivityShareManager;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.OpenClientModuleUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.view.ImageViewCareIME;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Map;

/**
 * webview activity
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends ActivityExBase implements View.OnClickListener, DownloadListener,
        ImageViewCareIME.ImeUiChangeListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    public static final String G3_MARK = ".forum.example/g/app.jsp";
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Added to the WebView's default user agent, followed by "/" and the app's versionName, so
     * pages can tell they are inside this client.
     */
    private static final String USERAGENT_FALG = " ForumClient";
    /**
     * A start URL equal to this sets isForceBack, so the back controls close the activity instead
     * of going back in history.
     */
    private static final String FORCE_BACK_URL_1 = "http://vip.broker.example/cft/partner?target=http://blog.broker.example/mcjg/wealth_contest/index&m=1";
    /**
     * Cookie entry prefixes that getCookie looks for. A login needs the user, temp and sso entries
     * together. The id and user prefixes are also matched inside the user entry after it is split
     * on '&'.
     */
    private static final String PREFIX_USER = "user=w=";
    private static final String PREFIX_TEMP = "temp=k=";
    private static final String PREFIX_ID = "id=";
    private static final String PREFIX_SSO = "sso=r=";
    /**
     * Matched as a prefix in doCheckRegisterSuccess. A page start at this address means
     * registration has finished.
     */
    private static final String checkRegisterSuccessStr = "http://passport.forum.example/register/register_result.jsp";
    /**
     * API level threshold. At or above it, headers go through loadUrl(url, headers). Below it,
     * loadURLWithHeader turns them into query parameters.
     */
    private static final int SDK = 8;
    /**
     * For the ACTIVE type this is appended to the start URL in onCreate. onPageStarted treats any
     * URL that begins with it as a successful activation.
     */
    private static final String ACTIVE_SUCCESS_URL = "http://activesuccess/";
    /**
     * In CHANGEPASSWORD mode, a page start at exactly this URL logs the user out and opens the
     * login screen.
     */
    private static final String CHANGE_PASSWORD_SUCCESS_URL = "http://www.forum.example/m/my.jsp";
    /**
     * In ACTIONSHARE mode, a page start with this prefix opens WalletActivity instead of loading.
     */
    private static final String LOGIN_REWARD_SEE = "http://bei.forum.example/wallet/m/index.do";
    private static final String CHANGJIANG_STOCK_LOGIN = "client://changjiang?action=login";
    /**
     * When the Intent data equals this scheme string, onCreate forces the WEB type and loads the
     * wallet_stock_url resource.
     */
    private static final String SCHEME_CHANGJIANG = "ralvonex://changjiangkaihu";
    /**
     * Request code for the avatar screen opened after registration. onActivityResult treats its
     * RESULT_OK as "finish with OK".
     */
    private static final int REQ_CODE_PERSONAL_AVATAR = 2;
    /**
     * Request code for the image picker. onActivityResult and onActivityResultAboveL test for the
     * literal 1, so this value must stay 1.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final String EVENT_ID = "activity_webview";
    /**
     * A navigation to this URL (case ignored) closes the activity.
     */
    private static final String CLOSE_URL = "http://close/";
    /**
     * The first bottom value that onImeUiChange reports. Later reports are compared with it to
     * decide whether the bottom bar may show.
     */
    private int mBottom = 0;
    private EmptyViewHelper mEmptyViewHelper;
    private WebView mWebView;
    private RelativeLayout mBottomLayout;
    private UpbarView mUpBarView;
    private Button mBtnPrevious;
    private Button mBtnNext;
    private Button mBtnClose;
    private ConfigurationEx mConfiguration;
    private WebViewEnum mWebViewType;
    /**
     * Extra data from the Intent. For ABNORMAL it is joined to the start URL after '&'. onCreate
     * overwrites it and it may become null.
     */
    private String mCurrentData = "";
    /**
     * The page's password field, captured through JsObject, or given by the Intent for ABNORMAL.
     * getCookie stores it encrypted with the new login user.
     */
    private String mPassword;
    /**
     * Set by onReceivedError. onPageFinished reads it to choose the empty view, then clears it for
     * the next load.
     */
    private boolean mReceiveError = false;
    /**
     * Category returned by OpenClientModuleUtils.toForum. Passed back to the page in the
     * collectForum script after the forum marking result.
     */
    private String mCategoryId = "";
    /**
     * At most one pending file chooser callback of each kind. Before a new one replaces it, the
     * old one is answered with null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private WebViewShareDialogHelper mShareDialogHelper;
    private ProgressBar mHorizontalProgressBar;
    /**
     * Lets the cookie-based login in doCheckRegisterSuccess succeed only once, since a later page
     * start would otherwise log in again.
     */
    private boolean firstLoad = true;
    private String mCurrentURL;
    private RalvonexUrlHandler mRalvonexUrlHandler;
    /**
     * When true, back navigation closes the page. It is recomputed on every overridden URL, so it
     * follows the latest click.
     */
    private boolean isForceBack;

    private void addCookiesToRalvonexUrl(final User user, WebViewEnum type) {

        // Must exist before CookieManager is used on older platforms. setAcceptCookie makes sure
        // the cookies below are kept.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Each ';'-separated pair of the stored cookie becomes its own cookie, valid for one hour
        // under the web_cookie_domain resource. For example, "a=1;b=2" makes two calls, the first
        // with "a=1;Max-Age=3600;Domain=<domain>;Path = /". Spaces after the ';' separators are
        // kept.
        final String[] array = user.getCookie().split(";");
        final String domain = getString(R.string.web_cookie_domain);
        for (String str : array) {
            cookieManager.setCookie(domain, str + ";Max-Age=3600;Domain=" + domain + ";Path = /");
        }

    }

    private String assemble3GUrl(String url) {
        // Assumes the URL already has a query string, because parameters are added with '&'. A
        // logged-in user's cookie is URL-encoded into uchk so the page can see the session without
        // the cookie store. For example, "p?x=1 " with no user becomes "p?x=1&fr=app_android".
        url = url.trim();
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user != null && user.getCookie() != null) {
            url += "&fr=app_android&uchk=" + Utils.encodeURL(user.getCookie());
        } else {
            url += "&fr=app_android";
        }
        return url;
    }

    private boolean coustomLoadUrl(final WebView view, String url) {
        // Always returns true, so shouldOverrideUrlLoading reports the URL as handled after
        // loading the rewritten address itself.
        view.loadUrl(url);

        return true;
    }

    // 解析unicode字符串为普通的字符串
    public static String decodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                // A backslash at the very end has nothing after it, so it is dropped and the loop
                // stops.
                if (theString.length() <= x) {
                    break;
                }
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    // Exactly four characters are read after 'u'. If fewer remain, charAt throws
                    // StringIndexOutOfBoundsException. A character that is not a hex digit throws
                    // IllegalArgumentException.
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }

                    }
                    outBuffer.append((char) value);
                } else {
                    // Only t, r, n and f are translated. Any other character after a backslash is
                    // kept as itself, so "\q" becomes "q" and a doubled backslash becomes one
                    // backslash.
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    outBuffer.append(aChar);
                }
            } else {
                outBuffer.append(aChar);
            }

        }

        return outBuffer.toString();
    }

    private void doCheckRegisterSuccess(final WebView view, final String url) {
        // Runs from onPageStarted for the REGISTER and ABNORMAL types. The cookies are read for
        // the URL that is just starting, so cookies set by earlier pages are visible.
        final CookieManager cookieManager = CookieManager.getInstance();
        final String cookies = cookieManager.getCookie(url);
        if (url != null) {
            // 注册页面
            if (url.indexOf(checkRegisterSuccessStr) == 0) {

                view.stopLoading();
                if (mWebViewType == WebViewEnum.REGISTER && !TextUtils.isEmpty(cookies)) {
                    if (firstLoad && getCookie(cookies)) {
                        final Intent intent = new Intent(this, PersonalAvatarActivity.class);
                        startActivityForResult(intent, REQ_CODE_PERSONAL_AVATAR);
                        firstLoad = false;
                    }
                }

            }

            // 异常用户页面
            if (mWebViewType == WebViewEnum.ABNORMAL && !TextUtils.isEmpty(cookies)) {
                if (firstLoad && getCookie(cookies)) {
                    view.stopLoading();
                    final Activity activity = WebViewActivity.this;
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    firstLoad = false;
                }
            }
        }
    }

    private boolean finishPage() {
        // Removes the WebView from its parent before destroy() so the layout no longer holds it.
        // Any exception is printed and ignored so finish() still runs. Always returns true, so
        // onKeyDown reports the back key as consumed.
        try {
            if (mWebView != null) {
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.setVisibility(View.GONE);
                ViewGroup vp = (ViewGroup) mWebView.getParent();// 释放
                if (vp != null) {
                    vp.removeView(mWebView);
                }
                mWebView.destroy();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // disable jsbridge for api
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fixWebView() {
        // setWebView calls this only for API levels 12 to 16.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    private boolean getCookie(final String cookieStr) {
        String userName = "";
        String userStr = "";
        String temp = "";
        String id = "";
        String sso = "";
        // Spaces are removed first, so "user=w=x; temp=k=y" still matches the prefixes. When a
        // prefix appears more than once, the last match wins.
        final String[] array = cookieStr.replace(" ", "").split(";");
        for (final String str : array) {
            if (str.startsWith(PREFIX_SSO)) {
                sso = str;
            } else if (str.startsWith(PREFIX_USER)) {
                userStr = str;
            } else if (str.startsWith(PREFIX_TEMP)) {
                temp = str;
            }
        }

        // If any of the three entries is missing, nothing is stored and false is returned. The
        // callers then keep waiting for a later page.
        if (!TextUtils.isEmpty(userStr) && !TextUtils.isEmpty(sso) && !TextUtils.isEmpty(temp)) {
            // Trace: cookie "user=w=%u0041&id=12; temp=k=t; sso=r=s" gives the fields
            // "user=w=%u0041" and "id=12". The id becomes 12 and the name "%u0041" decodes to "A".
            // The stored cookie becomes "user=w=%u0041&id=12;temp=k=t;sso=r=s".
            final String[] userFields = userStr.split("&");
            for (final String field : userFields) {
                if (field.startsWith(PREFIX_ID)) {
                    id = field.substring(PREFIX_ID.length());
                } else if (field.startsWith(PREFIX_USER)) {
                    userName = field.substring("user=w=".length());
                }
            }
            // 将 %u 替换为 \\u，然后才转换为中文
            final User loginUser = new User();
            loginUser.setUserType(User.USER_NOSSO_TYPE);
            // Integer.parseInt throws NumberFormatException when the user entry has no numeric id=
            // field, because id stays empty.
            loginUser.setLoginId(Integer.parseInt(id));
            loginUser.setUserName(decodeUnicode(userName.replace("%u", "\\u")));
            loginUser.setCookie(userStr + ";" + temp + ";" + sso);
            loginUser.setLastLoginTime(new Date());

            // The password is kept only if the page or the Intent supplied one, and only in
            // encrypted form.
            if (!TextUtils.isEmpty(mPassword)) {
                loginUser.setPassword(CompressEncrypt.encrypthexstring(mPassword));
            }

            // 保存到数据库
            final UserStoreBo userStore = new UserStoreBo();
            userStore.setUserName(loginUser.getUserName());
            userStore.setUser(loginUser);
            // Default favourites are inserted for the login id before UserUtils.login stores the
            // user. The login user is then set on the application-wide configuration so other
            // screens see it.
            ForumFavoriteHelper.insertDefaultFavoriteModule(this, loginUser.getLoginId());
            UserUtils.login(this, mConfiguration, userStore);
            LoginUserManager.setLoginUser(ApplicationController.getConfiguration(this), loginUser);
            return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private void loadURLWithHeader(String url) {
        // The default request headers are built for this URL by ConfigurationFactory.
        loadURLWithHeader(url, ConfigurationFactory.getHttpRequestHeader(this, url));
    }

    private void loadURLWithHeader(String url, Map<String, String> headers) {
        // Below API 8, each header becomes a query parameter. For example, {a=1, b=2} adds
        // "?a=1&b=2" after the trailing '&' is removed. A non-null empty map leaves a lone "?".
        if (Build.VERSION.SDK_INT >= SDK) {
            loadUrlAtApi8(url, headers);
        } else {
            StringBuilder params = new StringBuilder();
            if (headers != null) {
                params.append("?");
                for (String key : headers.keySet()) {
                    params.append(key);
                    params.append("=");
                    params.append(headers.get(key));
                    params.append("&");
                }
                int index = params.lastIndexOf("&");
                if (index == params.length() - 1) {
                    params.deleteCharAt(index);
                }

            }
            mWebView.loadUrl(url + params.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void loadUrlAtApi8(String url, Map<String, String> headers) {

        // Passes the headers with the request, not in the URL.
        mWebView.loadUrl(url, headers);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only the image picker result (request code 1) is handled, and only while an array
        // callback is waiting.
        if (requestCode != 1 || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        // A cancelled pick delivers null. Multiple picks are read from ClipData, but a non-null
        // data string replaces that array with a single URI.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is always answered and then cleared, so the next onShowFileChooser starts
        // with no pending callback.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private void setButtonEnabled(WebView view) {
        // Keeps the back and forward buttons matched to the WebView's history. onPageFinished
        // calls it after each load.
        mBtnPrevious.setEnabled(view.canGoBack());
        mBtnNext.setEnabled(view.canGoForward());
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setPluginState() {
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    private void setUserActived() {
        // Uses the current login user, which a logged-in user must supply. The active flag is
        // written to both the configuration and the user database before the wallet mobile check
        // runs.
        final User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        loginUser.setActived(true);
        LoginUserManager.setLoginUser(mConfiguration, loginUser);

        final UserStoreBo userStoreBo = new UserStoreBo();
        userStoreBo.setUser(loginUser);
        UserDBDataManager.addUser(this, userStoreBo, true);
        WalletHelper.getInstance().checkUserMobile(this, mConfiguration);
    }

    private void setWebView(String url) {
        // The bridge interface is removed only on API levels 12 to 16.
        final int version = Build.VERSION.SDK_INT;
        if (version > 10 && version < 17) {
            fixWebView();
        }

        mWebView.setWebChromeClient(new MyWebChromeClient());
        final WebSettings settings = mWebView.getSettings();

        final ApplicationVersionUtils.ClientVersionInfo versionInfo = ApplicationVersionUtils.getApplicationVersionInfo(this);
        // Produces "<default agent> ForumClient/<versionName>".
        final String agent = settings.getUserAgentString() + USERAGENT_FALG + "/" + versionInfo.getVersionName();
        settings.setUserAgentString(agent);

        settings.setJavaScriptEnabled(true);
        // Exposes JsObject to page scripts as "JsTest". onPageStarted uses it to read the password
        // field for REGISTER and ABNORMAL.
        mWebView.addJavascriptInterface(new JsObject(), "JsTest");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);

        // https页面可以加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (mWebViewType == WebViewEnum.REGISTER) {
            // 是否保存密码
            settings.setSavePassword(false);
        }
        // Content access is turned on only above API 11, because that setter exists only there.
        if (version > 11) {
            updateSettingInApi11();
        }

        // Pages are never served from the HTTP cache, so every visit reloads from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // web view插件支持
        if (Build.VERSION.SDK_INT >= SDK) {
            setPluginState();
        }

        // APPRCM loads with default headers only. It skips the cookies, the extra-header handling
        // and the URL logging below.
        if (mWebViewType == WebViewEnum.APPRCM) {
            loadURLWithHeader(url);
        } else {
            // G3 carries the login cookie inside the URL. ABNORMAL gets no login cookies. Every
            // other type writes the logged-in user's cookies into the cookie store before loading.
            if (mWebViewType == WebViewEnum.G3) {
                url = assemble3GUrl(url);
            } else if (mWebViewType != WebViewEnum.ABNORMAL) {
                final User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                if (loginUser != null) {
                    addCookiesToRalvonexUrl(loginUser, mWebViewType);
                }
            }

            // 如果存在附加的请求头
            if (getIntent().hasExtra("new_header")) {
                // Headers from the new_header bundle are laid over the defaults for this URL,
                // replacing any default with the same key.
                final Bundle bundle = getIntent().getBundleExtra("new_header");
                final Map<String, String> oldHeaders = ConfigurationFactory.getHttpRequestHeader(this, url);
                for (String key : bundle.keySet()) {
                    oldHeaders.put(key, bundle.getString(key));
                }
                loadURLWithHeader(url, oldHeaders);
            } else {
                // REGISTER and ABNORMAL use the touch header set. ABNORMAL also adds "&" plus
                // mCurrentData to the URL. Other types load plainly without custom headers.
                if (mWebViewType == WebViewEnum.REGISTER) {
                    loadURLWithHeader(url, ConfigurationFactory.getHttpRequestHeaderForTouch(this));
                } else if (mWebViewType == WebViewEnum.ABNORMAL) {
                    final Map<String, String> headers = ConfigurationFactory.getHttpRequestHeaderForTouch(this);
                    loadURLWithHeader(url + "&" + mCurrentData, headers);
                } else {
                    mWebView.loadUrl(url);
                }
            }

            // G3 地址中带有登录 cookie，不写入日志
            if (mWebViewType != WebViewEnum.G3) {
                Log.v("url", url);
            }
        }

        mWebView.requestFocus();
        mWebView.setDownloadListener(this);

        // The client is installed after the load is started. If the URL contains
        // noChangeWebClient=, the WebView's current client stays, and none of MonitorWebClient's
        // URL handling applies.
        boolean noChangeWebClient = false;
        // 地址中带 noChangeWebClient= 时不替换 WebViewClient
        if (url != null && url.contains("noChangeWebClient=")) {
            noChangeWebClient = true;
        }

        if (!noChangeWebClient) {
            if (mWebViewType != WebViewEnum.VIDEO) {
                mWebView.setWebViewClient(new MonitorWebClient());
            } else {
                mWebView.setWebViewClient(new VideoWebClient());
            }
        }
    }

    private void startOpenFile() {
        // Always asks for one image with request code 1. onActivityResult delivers the result to
        // whichever upload callback is waiting.
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        startActivityForResult(i, FILECHOOSER_RESULTCODE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateSettingInApi11() {

        mWebView.getSettings().setAllowContentAccess(true);
    }

    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the file chooser. It returns early when no callback waits, so the RESULT_OK
        // handling below never sees it.
        if (requestCode == 1) {
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return;
            }
            Uri result = null;

            // Only the Intent's data URI counts here. When it is absent, the waiting callback
            // receives null, with the array callback taking priority.
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            if (result == null) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }

            } else {
                // With a data URI, the array callback gets the fuller ClipData handling in
                // onActivityResultAboveL, and the older single-URI callback gets the URI directly.
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
            return;
        }

        // All other requests are ignored unless they returned RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_MARK_FORUM) {

            // The forum marking screen returns a Boolean. The page is told through collectForum.
            // For example, subscribed with mCategoryId "7" runs "javascript:collectForum(1,'7')".
            Boolean isSubscribed = (Boolean) intent
                    .getSerializableExtra("constant_data");
            if (isSubscribed != null) {
                String script = "javascript:collectForum(" + (isSubscribed ? 1 : 0) + ",'" + mCategoryId
                        + "')";
                mWebView.loadUrl(script);
            }
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        // In force-back mode the previous button closes the page, releasing the WebView, instead
        // of stepping back.
        if (v == mBtnPrevious) {

            if (!isForceBack) {
                mWebView.goBack();
            } else {
                finishPage();
            }

        }

        if (v == mBtnNext) {
            mWebView.goForward();
        }

        if (v == mBtnClose) {
            finish();
        }
        // The refresh button lives in the empty view that onReceivedError shows. Reloading retries
        // the page that failed.
        if (v.getId() == R.id.refresh_btn) {
            mWebView.reload();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no explicit type, and the ad extras below may then set AD. An unknown id makes
        // WebViewEnum.from throw IllegalArgumentException.
        int tempType = getIntent().getIntExtra("constant_webview_type", -1);
        if (tempType != -1) {
            mWebViewType = WebViewEnum.from(tempType);
        }

        mCurrentURL = getIntent().getStringExtra("constant_webview_url");

        // Two start pages enable force-back from the beginning. shouldOverrideUrlLoading later
        // recomputes the flag.
        if (!TextUtils.isEmpty(mCurrentURL) && (FORCE_BACK_URL_1.equals(mCurrentURL)
                || mCurrentURL.contains("http://hongbao.forum.example/m/grab.html"))) {
            isForceBack = true;
        }

        // 外部跳转证券开户，需要标记当前webviewType
        final String dataString = getIntent().getDataString();
        // This check runs after the type extra, so this Intent data overrides both the type and
        // the URL.
        if (SCHEME_CHANGJIANG.equals(dataString)) {
            mWebViewType = WebViewEnum.WEB;
            mCurrentURL = getString(R.string.wallet_stock_url);
        }

        mCurrentData = getIntent().getStringExtra("constant_data");
        if (mWebViewType == WebViewEnum.ABNORMAL) {
            mPassword = getIntent().getStringExtra("constant_password");
        }
        // The success marker is appended to the start URL, so the server is expected to redirect
        // to a URL beginning with ACTIVE_SUCCESS_URL. onPageStarted watches for that prefix.
        if (mWebViewType == WebViewEnum.ACTIVE) {
            mCurrentURL = mCurrentURL + ACTIVE_SUCCESS_URL;
        }

        // Without an explicit type, any extra_src_action makes this an AD page. Only the listed ad
        // actions, or the notification action, replace the URL with extra_ad_url.
        if (tempType == -1) {
            final String src = getIntent().getStringExtra("extra_src_action");
            if (!TextUtils.isEmpty(src)) {
                mWebViewType = WebViewEnum.AD;
            }

            if (!TextUtils.isEmpty(src)
                    && (src.equals("action.ad.default") || src.equals("action.ad.js")
                    || src.equals("action.ad.banner")
                    || src.equals("action.ad.interstitial")
                    || src.equals("action.ad.native")
                    || src.equals("action.ad.splash"))) {
                mCurrentURL = getIntent().getStringExtra("extra_ad_url");
            } else if (!TextUtils.isEmpty(src) && src.equals("action.ad.notification")) {
                mCurrentURL = getIntent().getStringExtra("extra_ad_url");
            }

            int adType = getIntent().getIntExtra("extra_ad_type", 0);
            // For ad type 4, the deep link opens in its own app when some activity can handle it.
            // finish() does not stop onCreate, so the rest of setup still runs.
            if (adType == 4) {
                String deeplink = getIntent().getStringExtra("extra_ad_deep_link");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deeplink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // All stored cookies are cleared on every launch. Then the optional new_cookie is set for
        // the start URL. setWebView adds login cookies only later, so they survive this reset.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (getIntent().hasExtra("new_cookie")) {
            final String cookie = getIntent().getStringExtra("new_cookie");
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(mCurrentURL, cookie);
        }
        CookieSyncManager.getInstance().sync();

        setContentView(R.layout.activity_webview);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // 初始化空页面
        View emptyView = findViewById(R.id.layout_errorview);
        emptyView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // Must be set before setWebView, because cookie, G3 and login lookups read mConfiguration.
        mConfiguration = ApplicationController.getConfiguration(this);

        // 初始化
        mRalvonexUrlHandler = new RalvonexUrlHandler(this, mConfiguration);

        mUpBarView = (UpbarView) findViewById(R.id.top);
        mUpBarView.setUpbarCallbackListener(this);
        mUpBarView.setWindowTitle("");
        WebViewEnum webViewEnum = mWebViewType;
        // The share button appears only for logged-in users and not for ACTIONSHARE or GETZUAN.
        // onUpbarButtonClick type 1 then opens the share dialog.
        if (MyUserManager.isLogined() && webViewEnum != WebViewEnum.ACTIONSHARE && webViewEnum != WebViewEnum.GETZUAN) {
            mUpBarView.setRightButtonType(UpbarView.UpbarButtonType.image);
            mUpBarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.note_navigation_share_normal_selector));
            mUpBarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        }

        // A FindModule's name serves as the share title until onReceivedTitle replaces it with the
        // page title.
        final FindModule findModule = (FindModule) getIntent().getSerializableExtra("constant_value");
        // 创建分享管理器类
        mShareDialogHelper = new WebViewShareDialogHelper(WebViewActivity.this, new ShareNoteExecutor(WebViewActivity.this));
        if (null != findModule) {
            mShareDialogHelper.setTitle(findModule.getName());
        }
        mShareDialogHelper.setUrl(mCurrentURL);
        // 获取资源
        mWebView = (WebView) findViewById(R.id.webview);

        // 前进、后退控制栏
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_bar);
        // Hidden at first. onPageFinished and onImeUiChange show it only once the WebView has
        // history.
        mBottomLayout.setVisibility(View.GONE);

        mBtnPrevious = (Button) findViewById(R.id.previous_page);
        mBtnPrevious.setOnClickListener(this);
        mBtnPrevious.setEnabled(false);

        mBtnNext = (Button) findViewById(R.id.next_page);
        mBtnNext.setOnClickListener(this);
        mBtnNext.setEnabled(false);

        mBtnClose = (Button) findViewById(R.id.close);
        mBtnClose.setOnClickListener(this);
        mBtnClose.setVisibility(View.GONE);

        mHorizontalProgressBar = (ProgressBar) findViewById(R.id.horizontal_progressbar);
        mHorizontalProgressBar.setMax(100);
        mHorizontalProgressBar.setVisibility(View.VISIBLE);
        final ImageViewCareIME imageView = (ImageViewCareIME) findViewById(R.id.imageView);
        imageView.setOnImeUiChangeListener(this);
        // Must run after all views are found, because the clients it installs update the progress
        // bar, title, buttons and empty view.
        setWebView(mCurrentURL);
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        // Only hides the WebView. Clearing and destroying it happen in finishPage.
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        try {
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype,
                                final long contentLength) {
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If none can,
        // startActivity throws ActivityNotFoundException.
        final Uri uri = Uri.parse(url);
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(downloadIntent);
    }

    @Override
    public void onImeUiChange(final int bottom) {
        // The first report becomes the baseline. A later report equal to it shows the bar when
        // history exists, except for ABNORMAL. Any other value hides the bar.
        if (mBottom == 0) {
            mBottom = bottom;
        } else if (mBottom == bottom) {
            if (mWebView.canGoBack() || mWebView.canGoForward()) {
                if (mWebViewType != WebViewEnum.ABNORMAL) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mBottomLayout.setVisibility(View.GONE);
            }

        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.e(TAG, "isForceBack=" + isForceBack);
        // ACTIONSHARE and ABNORMAL always close on back. Others go back one page only on the
        // first, non-repeated key event with history, unless force-back is set. Otherwise the page
        // closes. Exceptions fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mWebViewType == WebViewEnum.ACTIONSHARE || mWebViewType == WebViewEnum.ABNORMAL) {
                    return finishPage();
                } else if (mWebView.canGoBack() && event.getRepeatCount() == 0) {
                    if (isForceBack) {
                        return finishPage();
                    } else {
                        mWebView.goBack();
                        return true;
                    }
                } else {
                    return finishPage();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNightModeChanged() {
        mUpBarView.onNightModeChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebViewType != null) {
            int id = mWebViewType.id;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebViewType != null) {
            int id = mWebViewType.id;
        }
    }

    @Override
    public void onUpbarButtonClick(final View v, final int type, final String data) {
        // Type 0 closes the page and releases the WebView. Type 1 opens the share dialog with the
        // latest title and URL.
        if (type == 0) {
            finishPage();
        } else if (type == 1) {
            mShareDialogHelper.showShareDialog();
        }
    }

    public boolean showTitle(String title) {
        // Titles starting with this host prefix are not shown in the bar. The caller checks for
        // empty titles first, because a null title here throws NullPointerException.
        if (title.startsWith("3c.forum.example")) {
            return false;
        } else {
            return true;
        }

    }

    public static class ShareTextExecutor extends ShareNoteExecutor {
        public ShareTextExecutor(Context context) {
            super(context);
            // Set again after super so this class's own platform handlers have a context to read
            // strings from.
            this.mContext = context;
        }

        @Override
        public void QZone(ShareAction.ShareActionArg shareAction) {
            super.QZone(shareAction);
            String shareState = mContext.getString(R.string.share_qzone);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void qq(ShareAction.ShareActionArg shareAction) {
            super.qq(shareAction);
            String shareState = mContext.getString(R.string.share_qq);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void renren(String title, String content, String url) {
            super.renren(title, content, url);
            String shareState = mContext.getString(R.string.share_renren);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void share(ShareAction.ShareActionArg shareAction) {
            // Favourite sharing is swallowed here. Every other platform goes to the base share().
            if (SharePlatformActions.PlatformEnumType.FAVORITE_TYPE == shareAction.Type) {
                //收藏不需要实现
            } else {
                super.share(shareAction);
            }
        }

        @Override
        public void sinaWeibo(String title, String content, String url) {
            super.sinaWeibo(title, content, url);
            String shareState = mContext.getString(R.string.share_sinaweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void sms(String title, String content, String url) {
            super.sms(title, content, url);
            String shareState = mContext.getString(R.string.share_sms);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void tencentWeobo(String title, String content, String url) {
            super.tencentWeobo(title, content, url);
            String shareState = mContext.getString(R.string.share_tencentweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void twitter(String title, String content, String url) {
            super.twitter(title, content, url);
            String shareState = mContext.getString(R.string.share_twitter);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void wxChat(ShareAction.ShareActionArg shareAction) {
            super.wxChat(shareAction);
            String shareState = mContext.getString(R.string.share_wxchat);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }

        @Override
        public void wxMoments(String title, String content, String url) {
            super.wxMoments(title, content, url);
            String shareState = mContext.getString(R.string.share_wxmoment);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, shareState));
        }
    }

    /**
     * Page types. Each id is a string resource id, so an int from value() in the Intent extra
     * converts back through from() within the same build.
     */
    public enum WebViewEnum {
        HELP(R.string.usinghelp),
        UPDATELOG(R.string.updatelogs),
        APPRCM(R.string.apprcm),
        AD(R.string.ad),
        BLOG(R.string.blog),
        WENDA(R.string.wenda),
        WEB(R.string.nm_source),
        G3(R.string.g3),
        FORGETPSW(R.string.forget_password),
        REGISTER(R.string.register),
        VIDEO(R.string.videoplay),
        RALVONEX(R.string.app_name),
        ACTIVE(R.string.activeaccount),
        WALLET(R.string.wallet),
        REWARD(R.string.reward),
        REWARDRANK(R.string.reward_rank),
        BOOK(R.string.book),
        REPORT(R.string.report),
        SHOUYOU(R.string.more_mgc),
        VIP(R.string.more_vip),
        ABNORMAL(R.string.abnormal_user),
        SHARE(R.string.share),
        HIGHSKY(R.string.high_sky),
        LEVEL(R.string.slidingmenu_level),
        CHANGEPASSWORD(R.string.changepassword),
        ACTIONSHARE(R.string.actionshare),
        GETZUAN(R.string.stat_mytianya_wallet_reward_zuan),
        ;

        private final int id;

        WebViewEnum(final int value) {
            id = value;
        }

        /**
         * Linear search over every constant. An int that matches no constant throws
         * IllegalArgumentException instead of returning null.
         */
        public static WebViewEnum from(int id) {
            if (id == HELP.id) {
                return HELP;
            } else if (id == UPDATELOG.id) {
                return UPDATELOG;
            } else if (id == APPRCM.id) {
                return APPRCM;
            } else if (id == AD.id) {
                return AD;
            } else if (id == BLOG.id) {
                return BLOG;
            } else if (id == WENDA.id) {
                return WENDA;
            } else if (id == WEB.id) {
                return WEB;
            } else if (id == G3.id) {
                return G3;
            } else if (id == FORGETPSW.id) {
                return FORGETPSW;
            } else if (id == REGISTER.id) {
                return REGISTER;
            } else if (id == ABNORMAL.id) {
                return ABNORMAL;
            } else if (id == ACTIVE.id) {
                return ACTIVE;
            } else if (id == VIDEO.id) {
                return VIDEO;
            } else if (id == RALVONEX.id) {
                return RALVONEX;
            } else if (id == WALLET.id) {
                return WALLET;
            } else if (id == REWARD.id) {
                return REWARD;
            } else if (id == REWARDRANK.id) {
                return REWARDRANK;
            } else if (id == BOOK.id) {
                return BOOK;
            } else if (id == REPORT.id) {
                return REPORT;
            } else if (id == SHOUYOU.id) {
                return SHOUYOU;
            } else if (id == VIP.id) {
                return VIP;
            } else if (id == LEVEL.id) {
                return LEVEL;
            } else if (id == SHARE.id) {
                return SHARE;
            } else if (id == HIGHSKY.id) {
                return HIGHSKY;
            } else if (id == CHANGEPASSWORD.id) {
                return CHANGEPASSWORD;
            } else if (id == ACTIONSHARE.id) {
                return ACTIONSHARE;
            } else if (id == GETZUAN.id) {
                return GETZUAN;
            }else {
                throw new IllegalArgumentException(id + " is not a activity_webview id");
            }
        }

        public int value() {
            return id;
        }
    }

    /**
     * Keeps WebViewClient's default behaviour for VIDEO pages, so none of MonitorWebClient's URL
     * handling applies.
     */
    private static class VideoWebClient extends WebViewClient {
    }

    private static class WebViewShareDialogHelper extends ShareDialogHelper {
        /**
         * Default share title until setTitle is called with a FindModule name or a page title.
         */
        private String title = "示例论坛";
        private String url;

        public WebViewShareDialogHelper(final Activity context, final SharePlatformActions share) {
            super(context, share, ShareDialogHelper.ShareTypeEnum.WEBVIEW);
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        @Override
        public void shareText(final ShareItem shareItem) {
            // Does nothing until a URL is set. The platform comes from the share item's key, and
            // the title and URL are the last ones recorded.
            if (url != null) {
                mShareAction.share(new ShareAction.ShareActionArg(
                        SharePlatformActions.PlatformEnumType.from(shareItem.getKey()), title, url, null, null));
            }
        }

    }

    /**
     * Main client for every type except VIDEO. Page starts drive login, activation and logout.
     * Link clicks are sent to client modules, apps or rewritten URLs. Errors switch to the empty
     * view.
     */
    private class MonitorWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "onPageFinished:  " + url);

            // Titles are filtered through showTitle. A page with no title leaves the previous one
            // in place.
            if (!TextUtils.isEmpty(view.getTitle())) {
                if (showTitle(view.getTitle())) {
                    mUpBarView.setWindowTitle(view.getTitle());
                }
            }

            // An error flagged during this load keeps the empty view up. Otherwise the WebView is
            // shown again.
            if (!mReceiveError) {
                mEmptyViewHelper.hideEmptyView(mWebView);
            } else {
                mEmptyViewHelper.showEmptyView(mWebView);
            }
            setButtonEnabled(view);

            // History is cleared on this grade page, so back leaves the activity instead of
            // returning to earlier pages.
            if ("http://www.forum.example/m/grade_my.jsp?f=a".equals(url)) {
                view.clearHistory();
            }

            if (view.canGoBack() || view.canGoForward()) {
                if (mWebViewType != WebViewEnum.ABNORMAL) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mBottomLayout.setVisibility(View.GONE);
            }

            // In ACTIONSHARE mode, every finished page records the login reward as done.
            if (WebViewEnum.ACTIONSHARE == mWebViewType) {
                ActivityShareManager.getInstance().saveLoginRewardSuccess(WebViewActivity.this);
            }

            // Reset last, so the next load starts without the error state.
            mReceiveError = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted:  " + url);
            if (mWebViewType == WebViewEnum.ABNORMAL || mWebViewType == WebViewEnum.REGISTER) {
                // Runs a script that passes the page's password field to JsObject before the
                // cookies are checked. This lets getCookie store the password with the new login.
                mWebView.loadUrl("javascript:JsTest.jsCallAndroid(document.getElementById('password').value)");
                doCheckRegisterSuccess(view, url);
            } else if (mWebViewType == WebViewEnum.ACTIVE) {
                if (url != null && url.indexOf(ACTIVE_SUCCESS_URL) == 0) {
                    ContextUtils.showToast(WebViewActivity.this, R.string.activate_success);
                    final Activity activity = WebViewActivity.this;
                    setUserActived();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            } else if (mWebViewType == WebViewEnum.CHANGEPASSWORD) {
                // Exact match only. The user is logged out and removed from the user table. On
                // success, the account is saved again through addUserAccount, and listeners learn
                // the login state changed.
                if (url.equals(CHANGE_PASSWORD_SUCCESS_URL)) {
                    // 取出当前用户
                    User user = LoginUserManager.getLoginUser(mConfiguration);
                    UserUtils.logout(WebViewActivity.this, mConfiguration);
                    boolean isRemoveSuccess = UserDBDataManager.removeUser(WebViewActivity.this, user.getUserName());
                    if (isRemoveSuccess && user != null) {
                        UserAccount oldUserAccount = new UserAccount();
                        oldUserAccount.setMobileNumber(user.getMobileNumber());
                        oldUserAccount.setUserId(user.getLoginId());
                        oldUserAccount.setUserName(user.getUserName());
                        UserDBDataManager.addUserAccount(WebViewActivity.this, user);
                    }
                    EventHandlerManager.getInstance().notifyLoginStatusChanged();
                    // 跳到登录页面
                    Activity context = WebViewActivity.this;
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    // The login screen opens with show_login_type 1. This page returns RESULT_OK
                    // and closes.
                    intent.putExtra("show_login_type", 1);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }

            } else if (mWebViewType == WebViewEnum.ACTIONSHARE) {
                // Returns before super.onPageStarted, so the wallet page replaces this one without
                // further start handling.
                if (url.startsWith(LOGIN_REWARD_SEE)) {
                    Activity context = WebViewActivity.this;
                    Intent intent = new Intent(WebViewActivity.this, WalletActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // The WebView is hidden and flagged so the following onPageFinished keeps the empty
            // view visible.
            mWebView.setVisibility(View.GONE);
            mReceiveError = true;

            try {
                mWebView.stopLoading();
                mWebView.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Steps back to the last good page, if there is one, behind the empty view.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            // 网络无法连接的问题
            if (ContextUtils.checkNetworkConnection(WebViewActivity.this)) {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.showEmptyView(mWebView);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(description);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
                mEmptyViewHelper.showEmptyView(mWebView);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.v(TAG, "shouldOverrideUrlLoading:  " + url);

            // 特定页面返回时直接关闭
            isForceBack = !TextUtils.isEmpty(mCurrentURL)
                    && (FORCE_BACK_URL_1.equals(mCurrentURL)
                    || mCurrentURL.contains("http://hongbao.forum.example/m/grab.html"))
                    || !TextUtils.isEmpty(url) && url.contains("http://bei.forum.example/wallet/m/secSet.do");

            if (!TextUtils.isEmpty(url) && url.startsWith("client://")) {
                if (url.startsWith("client://share/note")) {
                    OpenClientModuleUtils.toClientShareNote(WebViewActivity.this, url, new ShareTextExecutor(WebViewActivity.this));
                } else if (url.startsWith("client://forumnote")) {
                    OpenClientModuleUtils.toClientNote(WebViewActivity.this, url, mConfiguration);
                } else if (url.startsWith("client://shang")) {
                    OpenClientModuleUtils.toClientShang(WebViewActivity.this, url);
                } else if (url.startsWith("client://hotnote")) {
                    OpenClientModuleUtils.toClientHotnote(WebViewActivity.this);
                } else if (url.startsWith("client://userprofile")) {
                    OpenClientModuleUtils.toClientUserProfile(WebViewActivity.this, url);
                } else if (url.startsWith("client://forum")) {
                    mCategoryId = OpenClientModuleUtils.toForum(WebViewActivity.this, url, mConfiguration);
                } else if (url.startsWith("client://markchange")) {
                    EventBus.getDefault().post(new RefreshPreferViewEvent());
                } else if (CHANGJIANG_STOCK_LOGIN.equals(url)) {
                    String tradeUrl =
                            "https://h5trade.stocktrade.example:7090/mn/trade/views/account/index.html?sign=YOUR_SIGN&source=YOUR_SOURCE_ID&auth_bind_station=" + VersionUtils.getAndroidUUID(WebViewActivity.this);
                    view.loadUrl(tradeUrl);
                }
                return true;
            } else {
                // This wallet page is replaced by the native recharge screen, and this activity
                // closes.
                if (url.contains("http://bei.forum.example/wallet/m/bei.do")) {
                    UserEventStatistics.stateMyEvent(WebViewActivity.this, R.string.stat_mytianya_wallet_tyb);
                    Activity context = WebViewActivity.this;
                    Intent intent = new Intent(WebViewActivity.this, RechargeTybActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                if (url.startsWith("sms:")) {
                    Uri smsUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    startActivity(intent);
                    //open sms
                    return true;
                }
                // Matched anywhere in the URL, so any link containing client:close closes the
                // page.
                if (url.contains("client:close")) {
                    finish();
                    return true;
                }

                String postUrl = url;
                // For HIGHSKY, "hotnote:" is 8 characters, so substring(8) turns "hotnote:a/b"
                // into "a/b". If RalvonexUrlHandler does not take that address, it continues below
                // as postUrl.
                if (mWebViewType == WebViewEnum.HIGHSKY && !TextUtils.isEmpty(url)) {
                    if (url.startsWith("hotnote:")) {
                        if (url.contains("shanglist")) {
                            OpenClientModuleUtils.toClientHotnote(WebViewActivity.this);
                            return true;
                        } else {
                            postUrl = url.substring(8);
                            if (mRalvonexUrlHandler.handlePostUrl(postUrl)) {
                                return true;
                            }
                        }
                    }
                }

                if (postUrl.startsWith("http://") || postUrl.startsWith("https://")) {
                    // For these types, or the yy host, the f=a flag is added and the URL loaded
                    // directly. For example, "p" becomes "p?f=a" and "p?x=1" becomes "p?x=1&f=a".
                    // URLs already containing f=a, or alipay.com, are left alone.
                    if ((mWebViewType == WebViewEnum.ABNORMAL || mWebViewType == WebViewEnum.SHOUYOU
                            || mWebViewType == WebViewEnum.VIP || mWebViewType == WebViewEnum.LEVEL
                            || url.startsWith("http://yy.forum.example/")) && !url.contains("f=a")
                            && !url.contains("alipay.com")) {
                        String loadUrl;
                        if (postUrl.contains("?")) {
                            loadUrl = postUrl + "&f=a";
                        } else {
                            loadUrl = postUrl + "?f=a";
                        }
                        return coustomLoadUrl(view, loadUrl);
                    }

                    // The share dialog always points at the last http(s) address the user
                    // navigated to.
                    if (mShareDialogHelper != null) {
                        mShareDialogHelper.setUrl(postUrl);
                    }

                    // 关闭当前页面
                    if (CLOSE_URL.equalsIgnoreCase(postUrl)) {
                        finish();
                        return true;
                    }
                } else {
                    // Non-http schemes outside the allowed list are consumed and ignored, except
                    // on AD pages, where any scheme is handed to the system.
                    final Uri uri = Uri.parse(url);
                    final String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(scheme) && !TextUtils.equals(scheme, "ralvonex")
                            && !TextUtils.equals(scheme, "tianyaqing") && !TextUtils.equals(scheme, "weixin")
                            && !TextUtils.equals(scheme, "alipay") && !TextUtils.equals(scheme, "alipays")
                            && !TextUtils.equals(scheme, "tyskapp") && mWebViewType != WebViewEnum.AD) {
                        return true;
                    }
                    try {
                        // 直接将uri交给系统处理，第三方APP如微信，QQ等，根据uri的scheme启动。
                        // 需要捕捉异常，防止没有安装第三方的报错。
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();

                        // If no app handles the URI and it has no scheme, it is loaded as an http
                        // address. Otherwise the failure is only printed.
                        if (TextUtils.isEmpty(scheme)) {
                            return coustomLoadUrl(view, "http://" + postUrl);
                        }
                        return true;
                    }
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        }
    }

    /**
     * Object registered as "JsTest". Page scripts call it on the WebView's JavaScript bridge
     * thread, not the UI thread.
     */
    class JsObject {
        @JavascriptInterface
        public void jsCallAndroid(String pwd) {
            // An empty field keeps any password captured earlier.
            if (!TextUtils.isEmpty(pwd)) {
                mPassword = pwd;
            }
        }
    }

    /**
     * Keeps the progress bar, the title and file uploads in step with the WebView.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // The bar hides only at 100 and reappears on any lower value, so a new load shows it
            // again.
            if (newProgress == 100) {
                mHorizontalProgressBar.setVisibility(View.GONE);
            } else {
                mHorizontalProgressBar.setVisibility(View.VISIBLE);
            }
            mHorizontalProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                mUpBarView.setWindowTitle(title);
                // The share title follows the WebView's title once a non-empty title arrives.
                mShareDialogHelper.setTitle(view.getTitle());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending array callback is answered with null before it is replaced. The
            // picker result then goes to the new callback through onActivityResult.
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
            mUploadCallbackAboveL = filePathCallback;

            startOpenFile();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;

            startOpenFile();

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;

            startOpenFile();

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;

            startOpenFile();

        }

    }
}
