/*
 * Screen logic for an ad landing page, run for a host Activity through BaseViewHolder. onCreate
 * inflates the ad_max_activity_app layout when that resource exists and wires up a WebView.
 * handleIntent then routes by intent action: ad actions forward to a notification PendingIntent,
 * open a deep link, hand non-web URLs to other apps or load the URL in the WebView. The two
 * notification actions decode an AdItem from JSON, record exposure and click, and open its click
 * URL. Page titles travel from the chrome client through a Handler into the title bar.
 */
package com.by.kp;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.by.kp.net.HttpUtil;
import com.ads.sdk.util.AdItemCodec;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.ErrorLogger;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 广告落地页：在WebView中打开广告链接，或处理深度链接与通知点击
 */
public class LandingPageActivity extends BaseViewHolder {

    WebView webView;
    LinearLayout contentLayout;
    TextView titleView;
    ImageButton backButton;
    /**
     * Created in initViews. It carries page titles, as messages whose what is 50, from the chrome
     * client callback to the thread that created it.
     */
    Handler handler;//设置title

    private void initViews() {
        getActivity().getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
        // The no-argument Handler binds to the looper of the calling thread, which is onCreate's
        // UI thread, so titles are always applied to the view on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 50){
                    String titleStr = msg.obj.toString();
                    if(titleStr != null)
                    titleView.setText(titleStr);
                }
            }
        };
        // Views are looked up by resource name through ResourceUtil, so the layout must define
        // main_content, tv_title_lp, ib_back_lp and wv_ad_lp.
        contentLayout = findViewById(ResourceUtil.getId(getActivity(), "main_content"));
        titleView = findViewById(ResourceUtil.getId(getActivity(), "tv_title_lp"));
        backButton = findViewById(ResourceUtil.getId(getActivity(), "ib_back_lp"));
        webView = findViewById(ResourceUtil.getId(getActivity(), "wv_ad_lp"));
        webView.setWebChromeClient(new KgWebChromeClient(new KgWebChromeClient.KgWebChromeListener() {
            @Override
            public void onReceiverTitle(String title) {
                Message message = Message.obtain();
                message.obj = title;
                message.what = 50;
                handler.sendMessage(message);
            }
        }));
        // Non-web page addresses are pushed out to other apps through the host Activity.
        webView.setWebViewClient(new AdWebViewClient(getActivity()));
        DensityUtil.setupWebView(webView);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The file name is the text after the last slash. For example, a/b/app.apk?v=1
                // gives app.apk?v=1, and a URL that ends in a slash gives an empty name.
                final String fileName = url.substring(url.lastIndexOf('/')+1);
                // On Wi-Fi the download starts at once. Otherwise it starts only from the
                // confirmation dialog's click listener.
                if (DensityUtil.isWifiConnected(getActivity())) {
                    DensityUtil.startDownload(getActivity(), fileName, fileName, "", url);
                    Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_LONG).show();
                } else {
                    DensityUtil.showConfirmDialog(getActivity(), ResourceUtil.getDrawableId(getActivity(), "ad_max_notification_small"), "下载文件", "是否下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DensityUtil.startDownload(getActivity(), fileName, fileName, "", url);
                            Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Dispatches on the launching intent's action. A null or empty action, or one not listed
     * below, does nothing.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && (action.equals("action.ad.default") || action.equals("action.ad.js")
                || action.equals("action.ad.banner") || action.equals("action.ad.interstitial")
                || action.equals("action.ad.native") || action.equals("action.ad.splash"))) {
            // extra_ad_type defaults to 0; the value 4 selects the deep-link handling below.
            int type = intent.getIntExtra("extra_ad_type", 0);
            String url = intent.getStringExtra("extra_ad_url");
            String deepLink = intent.getStringExtra("extra_ad_deep_link");
            PendingIntent pendingIntent = intent.getParcelableExtra("notification_pending_intent");
            // With a notification PendingIntent attached, this screen shows nothing itself. It
            // sends the action and URL as fill-in extras, plus the deep link for type 4, then
            // finishes even if sending threw.
            if (pendingIntent != null) {
                try {
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtra("extra_src_action", action);
                    fillInIntent.putExtra("extra_ad_url", url);
                    if (type == 4 && !TextUtils.isEmpty(deepLink)) {
                        fillInIntent.putExtra("extra_ad_type", 4);
                        fillInIntent.putExtra("extra_ad_deep_link", deepLink);
                    }
                    pendingIntent.send(getActivity(), 0, fillInIntent);

                } catch (Exception exc) {
                    ErrorLogger.report(100, exc.getMessage());
                }
                getActivity().finish();
            } else if (type == 4) {
                Intent viewIntent = new Intent();
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse(deepLink));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getActivity().getPackageManager().resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        getActivity().startActivity(viewIntent);
                        finish();
                        return;
                    } catch (Exception noAet) {
                    }
                }
                if (webView != null && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    finish();
                }
            } else if (webView == null || !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("file:///android_asset")) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(viewIntent);
                finish();
            } else {
                // Plain http, https and asset URLs load inside this page's WebView.
                webView.loadUrl(url);
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("action.ad.notification")) {
            try {
                String adItemJson = intent.getStringExtra("extra_ad_item");
                AdItem adItem = AdItemCodec.fromJson(new JSONObject(adItemJson), AdItem.class);
                adItem.onExposured(webView);
                adItem.handleClick(webView, null, false);
                String targetUrl = adItem.getcUrl();
                // With a PendingIntent, the original JSON and the resolved click URL are passed on
                // as fill-in extras; without one, the click URL opens directly. Any failure, such
                // as malformed JSON, is reported with code 100 and the screen stays open.
                if (intent.hasExtra("notification_pending_intent")) {
                    PendingIntent pendingIntent = intent.getParcelableExtra("notification_pending_intent");
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtra("extra_src_action", action);
                    fillInIntent.putExtra("extra_ad_item", adItemJson);
                    fillInIntent.putExtra("extra_ad_url", targetUrl);
                    pendingIntent.send(getActivity(), 0, fillInIntent);
                    finish();
                } else {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(viewIntent);
                    finish();
                }
            } catch (Exception exc) {
                ErrorLogger.report(100, exc.getMessage());
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("action.phan.notification")) {
            try {
                String offerStr = intent.getStringExtra("extra_ad_item");
                AdItem adItem = AdItemCodec.fromJson(new JSONObject(offerStr), AdItem.class);
                final long taskId = intent.getLongExtra("extra_phan_taskid",0);
                adItem.onExposured(webView);
                adItem.handleClick(webView, null, false);
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(adItem.getcUrl()));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A click report is sent only when a device id is known and the intent carried a
                // non-zero extra_phan_taskid. It runs on its own thread so the network post stays
                // off the UI thread, and its outcome is only logged.
                if (!TextUtils.isEmpty(SdkContext.DT.getDeviceId()) && taskId!=0) {
                    new Thread(new Runnable() {
                        public void run() {
                            // net is "0" when there is no active network; otherwise it is the
                            // numeric type from DensityUtil.
                            String networkType = DensityUtil.getActiveNetwork(getActivity()) == null ? "0" : String.valueOf(DensityUtil.getNetworkType(getActivity()));
                            try {
                                JSONObject postJson = new JSONObject()
                                        .put("deviceid", SdkContext.DT.getDeviceId())
                                        .put("net", networkType)
                                        .put("taskid", taskId);
                                // The report goes to SdkContext.getDomainBak() followed by
                                // /api/ReportPush.ashx, with a JSON body holding deviceid, net and
                                // taskid.
                                Logger.d("PUSH_CLICK_POST_RES == "+HttpUtil.post(String.format("%s%s", SdkContext.getDomainBak(), "/api/ReportPush.ashx"), postJson.toString()).isSuccess());
                            } catch (Exception e) {
                                ErrorLogger.report(100, e.getMessage());
                            }
                        }
                    }).start();

                }
                // The click URL opens straight away, without waiting for the report thread.
                startActivity(viewIntent);

            } catch (Exception e) {
                ErrorLogger.report(100, e.getMessage());
            }
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // If the host app lacks the layout (resource id 0), a blank View is shown and initViews is
        // skipped. webView then stays null, and handleIntent takes its non-WebView paths.
        if (ResourceUtil.getLayoutId(getActivity(), "ad_max_activity_app") != 0) {
            getActivity().setContentView(ResourceUtil.getLayoutId(getActivity(), "ad_max_activity_app"));
            initViews();
        } else {
            getActivity().setContentView(new View(getActivity()));
        }
        // Runs after initViews so the WebView already exists for the URL-loading paths.
        handleIntent();
    }
}
