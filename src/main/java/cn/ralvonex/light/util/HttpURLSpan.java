/*
 * A URLSpan whose click opens its URL inside WebViewActivity, with the URL and the WEB type passed
 * as intent extras.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.ContextUtils;

public class HttpURLSpan extends URLSpan {

    private final Context mContext;
    private static final String TAG = HttpURLSpan.class.getSimpleName();

    public HttpURLSpan(Context context, String url) {
        super(url);
        this.mContext = context;
    }

    @Override
    public void onClick(View widget) {
        // Without a network connection, nothing is started and only a no-connection toast is
        // shown.
        if (ContextUtils.checkNetworkConnection(mContext)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("constant_webview_url", getURL());
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            mContext.startActivity(intent);
        } else
            ContextUtils.showToast(mContext, R.string.noconnection);
    }
}
