/*
 * Adds a share button to the web view's top bar that sends the current page to WeChat Moments and,
 * after a successful share, reports it to the server. onCreate reads the page URL and the share,
 * user, token and cookie extras from the intent. A right-button click passes the URL to share,
 * which checks the network, throttles repeat taps through mLastShareTime, sets up the share
 * platform and registers a response listener under the share's transaction id. Every response
 * resets the throttle, and a success also runs onSharedNews in the background. Static escape,
 * unescape and getCookieValue handle percent-style encoding and reading a field from a signed
 * cookie.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.wxapi.WXEntryActivity;
import cn.ralvonex.network.AdConnector;
import cn.ralvonex.sso.share.BaseShare;
import cn.ralvonex.sso.share.ShareListener;
import cn.ralvonex.sso.share.SharePlatformFactory;
import cn.ralvonex.sso.share.ShareWX;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;

import java.util.HashMap;
import java.util.StringTokenizer;

public class WebViewActivityWithShareButton extends WebViewActivity implements UpbarSimpleListener.OnUpbarButtonClickListener {
    private final String tag = "WebViewActivityWithShareButton";
    private String share_id;
    private String user_id;
    private String temp_k;
    private String newCookie;
    /**
     * Page address read from the "constant_webview_url" extra; the right button does nothing while
     * it is null.
     */
    private String mCurrentURL;
    private UpbarView upbarView;
    /**
     * Time in milliseconds of the last share attempt; 0 means no attempt is waiting, so the next
     * tap is never throttled.
     */
    private long mLastShareTime = 0;

    // JavaScript-style escape: %xx for chars below 256, %uxxxx otherwise
    public static String escape(String src) {
        if (src == null) {
            return null;
        }
        int i;
        char ch;
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length() * 6);
        for (i = 0; i < src.length(); i++) {
            ch = src.charAt(i);
            // Character.isLowerCase and isUpperCase also accept cased letters outside ASCII, so
            // they pass through unchanged, while characters without case, such as CJK, are
            // escaped.
            if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch))
                tmp.append(ch);
            else if (ch < 256) {
                tmp.append("%");
                // Pads to two hex digits, e.g. tab (9) becomes "%09" and space (32) becomes "%20";
                // hex digits come out lowercase.
                if (ch < 16)
                    tmp.append("0");
                tmp.append(Integer.toString(ch, 16));
            } else {
                tmp.append("%u");
                // Characters from 256 up have at least three hex digits, so one zero pads them to
                // four, e.g. 0x2014 becomes "%u2014" and 0x4E2D becomes "%u4e2d".
                if (ch < 4096)
                    tmp.append("0");
                tmp.append(Integer.toString(ch, 16));
            }
        }
        return tmp.toString();
    }

    /**
     * Finds the first entry that starts with "cookiename=", splits the rest on '&', and unescapes
     * the text after the first '=' of the first token containing "sKey=". Example:
     * {"sess=uid=7&name=a%20b"} with "sess" and "name" skips "uid=7" and returns "a b". It returns
     * "" when the array is null or nothing matches.
     */
    public static String getCookieValue(String[] cookieArray, String cookiename, String sKey) {
        String sValue = "";
        if (cookieArray == null) {
            return sValue;
        }
        try {
            sKey += "=";
            cookiename += "=";
            for (String cookie : cookieArray) {
                // A null or empty entry ends the search at once with "", even if a later entry
                // would match.
                if (cookie == null || "".equals(cookie)) {
                    return "";
                }
                if (cookie.startsWith(cookiename)) {
                    String sSignedCookie = cookie.substring(cookiename.length());
                    StringTokenizer st = new StringTokenizer(sSignedCookie, "&");
                    while (st.hasMoreTokens()) {
                        String tempStr = st.nextToken();
                        if (tempStr.indexOf(sKey) != -1) {
                            sValue = unescape(tempStr.substring(tempStr.indexOf("=") + 1, tempStr.length()));
                            break;
                        }
                    }
                    // Only the first cookie with a matching name is examined.
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the value found so far, or "", is returned.
            Log.e("WebViewActivityWithShareButton", "解析cookie出错:cookieStr=" + cookieArray);
        }
        return sValue;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upbarView = findViewById(R.id.top);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.note_navigation_share_normal_selector));
        mCurrentURL = getIntent().getStringExtra("constant_webview_url");

        if (getIntent().hasExtra("share_id")) {
            share_id = getIntent().getStringExtra("share_id");
        }
        if (getIntent().hasExtra("new_cookie")) {
            newCookie = getIntent().getStringExtra("new_cookie");
        }

        // Both ids are needed for the server report; without them the fields stay null and are
        // passed to afterShareSuccess as null.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("temp_k")) {
            user_id = getIntent().getStringExtra("user_id");
            temp_k = getIntent().getStringExtra("temp_k");
        } else {
            Log.w(tag, "warning!no args for event!");
        }

    }

    @Override
    public void onUpbarButtonClick(View btView, int type, String buttonTag) {
        // 1: right button
        if (type == 1) {
            if (mCurrentURL != null) {
                // Strips the "&f=a" flag from the shared link, e.g. "x?id=5&f=a" becomes "x?id=5".
                share(mCurrentURL.replace("&f=a", ""));
            }
        } else {
            super.onUpbarButtonClick(btView, type, buttonTag);
        }

    }

    // Reverses escape(): decodes %xx and %uxxxx sequences
    public static String unescape(String src) {
        if (src == null) {
            return null;
        }

        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length());
        int lastPos = 0, pos = 0;
        char ch;
        while (lastPos < src.length()) {
            pos = src.indexOf("%", lastPos);
            if (pos == lastPos) {
                if (src.charAt(pos + 1) == 'u') {
                    ch = (char) Integer.parseInt(src.substring(pos + 2, pos + 6), 16);
                    tmp.append(ch);
                    lastPos = pos + 6;
                } else {
                    ch = (char) Integer.parseInt(src.substring(pos + 1, pos + 3), 16);
                    tmp.append(ch);
                    lastPos = pos + 3;
                }
            } else {
                if (pos == -1) {
                    tmp.append(src.substring(lastPos));
                    lastPos = src.length();
                } else {
                    tmp.append(src.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return tmp.toString();
    }

    /**
     * Runs AdConnector.afterShareSuccess off the UI thread with the ids and cookie from the
     * intent; the reply is only logged.
     */
    private void onSharedNews() {
        LoadDataAsyncTaskEx share = new LoadDataAsyncTaskEx(this, new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object arg) {
                return AdConnector.afterShareSuccess(WebViewActivityWithShareButton.this, share_id, user_id, temp_k, newCookie);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object arg, Object result) {
                ClientRecvObject recvObject = (ClientRecvObject) result;
                Log.i("", "=======recv=" + result);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object arg) {

            }
        }, null, null);
        share.execute();
    }

    private void share(String url) {
        Log.i("event", "=================share:" + url);
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        long now = System.currentTimeMillis();
        // Taps within 3000 ms are refused, e.g. a tap at 10000 followed by one at 12000 gives 2000
        // < 3000 and shows the too-fast toast.
        if (now - mLastShareTime < 3000) {
            ContextUtils.showToast(this, R.string.toast_share_too_fast);
            return;
        }
        mLastShareTime = now;
        BaseShare baseShare = SharePlatformFactory.getInstance().getShare(this, 0);
        HashMap<String, String> argMap = new HashMap<>();
        argMap.put("WX_APP_ID", "YOUR_WECHAT_APP_ID");
        // The config is set before isValid, so validity is judged with the app id in place.
        baseShare.setConfig(argMap);
        if (baseShare.isValid()) {
            ShareWX.ShareParams shareParams = new ShareWX.ShareParams();
            shareParams.mType = 1;
            shareParams.title = getWebView().getTitle();
            shareParams.url = url;
            shareParams.text = null;
            shareParams.thumbResId = R.drawable.logo;
            shareParams.setIsMoments(true);
            // The listener is registered under this share's transaction before share() is called,
            // so WXEntryActivity can route the response back here; each outcome sets
            // mLastShareTime to 0 so the user can share again right away.
            WXEntryActivity.addListener(shareParams.transaction, new ShareListener() {
                @Override
                public void onRespErr(int sharekey, String msg) {
                    mLastShareTime = 0;
                }

                @Override
                public void onRespDenied() {
                    mLastShareTime = 0;
                }

                @Override
                public void onRespCancel() {
                    mLastShareTime = 0;
                }

                @Override
                public void onRespOK() {
                    // Only a confirmed share is reported to the server.
                    onSharedNews();
                    ContextUtils.showToast(WebViewActivityWithShareButton.this, R.string.share_success);
                    mLastShareTime = 0;
                }

            });
            baseShare.share(shareParams);
        } else {
            ContextUtils.showToast(this, R.string.wechat_launch_fail);
        }
    }
}
