/*
 * WebView client that sends any page whose address is not a web or bundled-asset URL to another
 * app, using a view intent launched from the stored Activity. Finished pages and URL loading keep
 * the default WebView behaviour.
 */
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
    public AdWebViewClient(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String lowerUrl = url.toLowerCase();
        // Any other scheme, such as market: or tel:, goes out as a view intent. A failure, for
        // example when no activity handles the scheme, is only logged.
        if ((!lowerUrl.startsWith("http")) && (!lowerUrl.startsWith("https")) && (!lowerUrl.startsWith("file:///android_asset"))) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception exc) {
                Logger.e("error: " + exc.getMessage());
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
