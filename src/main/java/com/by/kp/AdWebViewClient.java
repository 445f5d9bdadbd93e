package com.by.kp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ads.sdk.util.Logger;

public class AdWebViewClient extends WebViewClient {

    private Activity activity;
    public AdWebViewClient(Activity m){
        activity = m;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        String str = paramString.toLowerCase();
        if ((!str.startsWith("http")) && (!str.startsWith("https")) && (!str.startsWith("file:///android_asset"))) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                intent.setFlags(268435456 | 536870912);
                activity.startActivity(intent);
            } catch (Exception exc) {
                Logger.e((Object) ("error: " + exc.getMessage()));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        return super.shouldOverrideUrlLoading(paramWebView, paramString);
    }
}
