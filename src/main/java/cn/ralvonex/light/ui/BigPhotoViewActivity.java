/*
 * Shows one image full screen from the "constant_photo_url" extra in a zoomable PhotoView, and a
 * tap closes the screen. onCreate finishes at once when the URL is missing. Otherwise it builds a
 * loader with disk and memory caching, EXIF orientation and RGB_565 bitmaps, then initView loads
 * the image. A listener shows the progress bar while loading and shows a toast on failure.
 */
package cn.ralvonex.light.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图浏览
 */
public class BigPhotoViewActivity extends ActivityBase {

    private PhotoView pvPhoto;
    private ProgressBar progress;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String photoUrl;

    private void initView() {
        pvPhoto = (PhotoView) findViewById(R.id.pv_photo);
        progress = (ProgressBar) findViewById(R.id.progress);

        pvPhoto.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        // gif图片显示
        if (ImageUtils.getExtensionName(photoUrl).equalsIgnoreCase("gif")) {
            pvPhoto.setTag(Integer.MAX_VALUE, photoUrl);

        }

        final ConfigurationEx conf = ApplicationController.getConfiguration(this);
        if (LoginUserManager.isLogined(conf)) {
            User curUser = LoginUserManager.getLoginUser(conf);
            // Every load uses a PhotoLoadingListener bound to the same progress bar.
            imageLoader.displayImage(photoUrl, pvPhoto, options, new PhotoLoadingListener(progress));
        } else {
            imageLoader.displayImage(photoUrl, pvPhoto, options, new PhotoLoadingListener(progress));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoUrl = getIntent().getStringExtra("constant_photo_url");

        // A null or empty URL finishes the activity before setContentView, so the loader and views
        // are never set up.
        if (TextUtils.isEmpty(photoUrl)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_big_photo_view);
        imageLoader = ImageLoaderUtils.createImageLoader(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisc(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel and has no alpha. A 1000×1000 image then takes about 2 MB
        // instead of the 4 MB that ARGB_8888 would use.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        initView();
    }

    /**
     * Shows the progress bar when loading starts and hides it on success, cancel or failure. A
     * failure also shows a toast.
     */
    private class PhotoLoadingListener implements ImageLoadingListener {

        private final ProgressBar mProgressBar;

        public PhotoLoadingListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ContextUtils.showToast(BigPhotoViewActivity.this, R.string.downloadpicfault);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
