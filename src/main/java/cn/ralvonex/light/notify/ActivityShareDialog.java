/*
 * Shows a title-less dialog with a transparent background for one module from the home focus list,
 * in one of two layouts chosen in onCreate. When the module has neither title nor summary it shows
 * a single full-width picture; otherwise it shows a 250dp picture with title, summary and a button
 * whose text is the special id. The picture loads asynchronously, and on success the target view
 * is resized to keep the bitmap's aspect ratio. Tapping the button opens either the login screen
 * or the web view on the module URL, and both paths close the dialog.
 */
package cn.ralvonex.light.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.FindModule;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 功能描述：活动分享的弹窗
 */

public class ActivityShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView closeBtn;
    private ImageView imageView;
    private TextView clickBtn;
    /**
     * Assigned only in the image-only layout, so it stays null in the full layout; setImageSize
     * touches it only in the image-only case.
     */
    private RelativeLayout imageLayout;
    /**
     * Integer.MIN_VALUE marks a visitor who is not logged in, as ActivityShareManager passes it.
     */
    private int loginId;
    private FindModule findModule;

    public ActivityShareDialog(@NonNull Context context, int loginId, FindModule module) {
        super(context);
        this.context = context;
        this.loginId = loginId;
        this.findModule = module;
    }

    // 进入分享页面
    private void gotoUrl() {
        // The login screen is started for result only when the context is an Activity, since that
        // call needs one; from any other context the tap just closes the dialog.
        if (loginId == Integer.MIN_VALUE) {
            if (context instanceof Activity) {
                ActivityBuilder.showLoginActivityForResult((Activity) context, 2, 102);
            }
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("constant_webview_url", findModule.getUrl());
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.ACTIONSHARE.value());
            context.startActivity(intent);
        }
        // Runs on both branches, so every button tap closes the dialog.
        dismiss();
    }

    /**
     * Chooses the layout: true only when both title and summary are empty. onCreate and
     * setImageSize both ask it, so they agree as long as the module does not change in between.
     */
    private boolean isOnlyShowImg() {
        return StringUtils.isEmpty(findModule.getTitle()) && StringUtils.isEmpty(findModule.getSummary());
    }

    private void loadImage(String url) {
        // A null or empty URL skips loading, and the image view keeps the size given in the
        // layout.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader instance = ImageLoaderUtils.createImageLoader(context);
            instance.displayImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(),
                    new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String url, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Only a successful load resizes; failed or cancelled loads leave the view at
                    // its layout size.
                    setImageSize(view, bitmap);
                }

                @Override
                public void onLoadingCancelled(String url, View view) {

                }
            });
        }
    }

    /**
     * Fits the picture to a target width and scales the height by the same factor. In the
     * image-only case it uses the screen width and resizes the enclosing layout; otherwise it uses
     * 250dp and resizes the image view. Example: screen 1080px and bitmap 540x300 give scale 2.0
     * and height 600.
     */
    private void setImageSize(View view, Bitmap bitmap) {
        View showView = view;
        int width;
        if (isOnlyShowImg()) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            showView = imageLayout;
        } else {
            width = ContextUtils.dip2px(context, 250);
        }
        float scale = (float) width / bitmap.getWidth();
        // The int cast truncates, so a fractional height such as 600.9 becomes 600.
        int height = (int) (bitmap.getHeight() * scale);

        ViewGroup.LayoutParams layoutParams = showView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        showView.setLayoutParams(layoutParams);
    }

    /**
     * GONE rather than INVISIBLE, so an empty text leaves no blank gap in the layout.
     */
    private void setViewState(TextView textView, String value) {
        if (StringUtils.isNotEmpty(value)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the views stored in onCreate; in each layout only the button
        // bound there matches.
        if (v == closeBtn) {
            dismiss();
        } else if (v == clickBtn) {
            gotoUrl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_reward_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do nothing; the close button, the action button or the back key dismiss it.
        setCanceledOnTouchOutside(false);

        closeBtn = (TextView) findViewById(R.id.close);
        closeBtn.setOnClickListener(this);

        // Both layouts live in the same layout file; only the chosen container is made visible and
        // its own view ids are bound.
        if (isOnlyShowImg()) {//只有一张大图
            imageLayout = (RelativeLayout) findViewById(R.id.onlyImageRelativeLayout);
            imageLayout.setVisibility(View.VISIBLE);
            imageView = (ImageView) findViewById(R.id.onlyImageView);
            clickBtn = (TextView) findViewById(R.id.onlyClickView);
            clickBtn.setOnClickListener(this);
            loadImage(findModule.getIconUrl());
        } else {
            findViewById(R.id.allInfoLinearLayout).setVisibility(View.VISIBLE);
            imageView = (ImageView) findViewById(R.id.imageView);
            clickBtn = (TextView) findViewById(R.id.click);
            clickBtn.setOnClickListener(this);
            setViewState((TextView) findViewById(R.id.title), findModule.getTitle());
            setViewState((TextView) findViewById(R.id.mark), findModule.getSummary());
            // The button shows the special id and is hidden when that id is empty.
            setViewState(clickBtn, findModule.getSpecialId());
            loadImage(findModule.getIconUrl());
        }
    }
}
