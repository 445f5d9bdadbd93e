/*
 * A banner view that shows one ad image at a time from files already saved on the device, rotating
 * through the list with Handler messages of what=1. Each delay comes from the services value of
 * the ad on screen. Tapping the banner opens the link of the ad at indexOld and reports the click
 * on a background thread. Tapping close hides the parent view and cancels the pending rotation
 * message. Rotation is stopped on detach and resumed on attach only while the parent is visible.
 */
package cn.ralvonex.light.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.network.AdConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Locale;

class RalvonexAdBanner extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = RalvonexAdBanner.class.getSimpleName();
    /**
     * Used only to look up the logged-in user for the link cookie and the click report.
     */
    private final ConfigurationEx configuration;
    /**
     * Index of the ad a tap will open; the handler sets it together with indexNew so it follows
     * the rotation.
     */
    private int indexOld;
    private int indexNew = 0;
    private final Activity mActivity;
    /**
     * Must hold at least one entry: the constructor reads index 0 without a size check.
     */
    private final List<Entity> mAdList;
    /**
     * The view whose visibility is toggled when closing or hiding the banner; the banner itself is
     * never hidden directly.
     */
    private final View mParentView;
    private final ImageView btnCloseAd;
    private final ImageView mImageView;
    private final int pageType;
    private final DisplayImageOptions options; // 设置显示参数

    public RalvonexAdBanner(
            final Activity context,
            final ConfigurationEx configuration,
            final View parentView,
            final List<Entity> mAdList,
            final int pageType) {
        super(context);

        this.mActivity = context;
        this.configuration = configuration;
        this.mParentView = parentView;
        this.pageType = pageType;
        this.mAdList = mAdList;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.ad_banner, this, true);

        mImageView = (ImageView) findViewById(R.id.image);
        btnCloseAd = (ImageView) findViewById(R.id.close);
        btnCloseAd.setOnClickListener(this);
        // Kept invisible until an image finishes loading, when the load listener decides whether
        // to show it.
        btnCloseAd.setVisibility(INVISIBLE);
        setOnClickListener(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        showRalvonexAdv(0);
        // With a single ad there is nothing to rotate, so no message is ever scheduled.
        if (mAdList.size() > 1) {
            startSwitchingPic(0);
        }
    }

    // 关闭广告布局
    private void close() {

        hideLayout();
        // Removing the pending message stops rotation. Hiding the parent alone would keep the
        // timer firing.
        handler.removeMessages(1);
    }

    // 隐藏广告布局
    private void hideLayout() {
        mParentView.setVisibility(View.GONE);
    }

    private void openAdLink() {
        if (mAdList.size() == 0) {
            return;
        }
        // Falls back to the first ad if the index is past the end of the list.
        if (indexOld >= mAdList.size()) {
            indexOld = 0;
        }
        Advertisement banner = (Advertisement) mAdList.get(indexOld);

        String link = banner.getHref();
        if (StringUtils.isEmpty(link)) {
            return;

        }
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnection);
            return;
        }
        link = link.trim();
        // Qualifying links get a source marker and, for a logged-in user with a cookie, the
        // URL-encoded cookie as uchk. The "&" assumes the link already has a query.
        if (isPortalAppLink(link)) {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            if (loginUser != null && loginUser.getCookie() != null) {
                link += "&fr=app_android&uchk=" + Utils.encodeURL(loginUser.getCookie());
            } else {
                link += "&fr=app_android";
            }
        }
        // For this host prefix, "f=a" is joined with "&" or "?" depending on whether a query
        // already exists, e.g. ".../x" becomes ".../x?f=a".
        if (!TextUtils.isEmpty(link) && link.startsWith("http://yy.portal.example/")) {
            if (link.contains("?")) {
                link += "&f=a";
            } else {
                link += "?f=a";
            }
        }
        Intent intent = AdvertisementManager
                .getIntentForAD(mActivity, link, LoginUserManager.getLoginUser(configuration));
        mActivity.startActivity(intent);
        // 发送请求
        sendAdClickToServer(banner.getTargetCode());
    }


    /**
     * True only for an http or https link whose host ends with a fixed domain suffix and whose
     * path starts with a fixed prefix. The scheme is compared ignoring case, and the host is
     * lower-cased with Locale.US so device locale rules cannot change the match.
     */
    private static boolean isPortalAppLink(String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.toLowerCase(Locale.US).endsWith(".portal.example")
                && path != null && path.startsWith("/g/app.jsp");
    }

    private void sendAdClickToServer(final String taskdata) {
        // A separate thread keeps the click report off the UI thread; a logged-out user is
        // reported with a null cookie.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                String cookie = null;
                if (loginUser != null) {
                    cookie = loginUser.getCookie();
                }
                AdConnector.clickAd(mActivity, cookie, taskdata);
            }
        }).start();
    }

    private void showLayout() {
        mParentView.setVisibility(View.VISIBLE);
    }

    private void showRalvonexAdv(int index) {
        final Advertisement advertisement = (Advertisement) mAdList.get(index);
        // An ad without a downloaded file is skipped, leaving the previous image on screen, but
        // rotation continues.
        if (TextUtils.isEmpty(advertisement.getLocalFileName())) {
            return;
        }

        Uri uri = Uri.fromFile(new File(advertisement.getLocalFileName()));
        ImageLoaderUtils.createImageLoader(mActivity).displayImage(uri.toString(), mImageView, options, imageLoadingListener);
    }

    private void startSwitchingPic(int index) {
        final Advertisement advertisement = (Advertisement) mAdList.get(index);
        // The delay is in seconds, with values below 1 replaced by 15. Examples: 0 gives 15000 ms
        // and 5 gives 5000 ms. Only one message is queued, and the handler schedules the next one.
        int duration = advertisement.getServices();
        if (duration < 1) {
            duration = 15;
        }
        handler.sendEmptyMessageDelayed(1, duration * 1000);
    }

    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View imageView, Bitmap loadedImage) {
            // Non-VIP users get the close button. For VIP users the parent is hidden, so the
            // banner disappears only once an image has loaded.
            if (!VipUtils.checkVipUserLocal(mActivity)) {
                btnCloseAd.setVisibility(View.VISIBLE);
            } else {
                hideLayout();
                btnCloseAd.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Resets the index if it is past the end of the list, then advances with wrap-around.
            // With 3 ads the sequence is 0, 1, 2, 0.
            if (indexNew >= mAdList.size()) {
                indexNew = 0;
            }
            if (indexNew < mAdList.size() - 1) {
                indexNew++;
            } else {
                indexNew = 0;
            }
            indexOld = indexNew;
            showRalvonexAdv(indexNew);
            startSwitchingPic(indexNew);

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // hasMessages prevents a second timer, and the visibility check keeps a closed banner from
        // rotating again after it is reattached.
        if (mAdList.size() > 1 && !handler.hasMessages(1)
                && mParentView.getVisibility() == View.VISIBLE) {
            startSwitchingPic(indexNew);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops rotation while detached, so no view updates are scheduled for a view that is off
        // screen.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Any click not from the close button comes from the banner itself, which is registered as
        // its own click listener.
        if (v == btnCloseAd) {
            close();
            if (9 == pageType) {
            }
        } else {
            openAdLink();
        }
    }

}
