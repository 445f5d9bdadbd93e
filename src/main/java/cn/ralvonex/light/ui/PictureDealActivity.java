/*
 * Previews an image file whose path arrives in the "constant_data" extra and returns that same
 * path to the caller on confirm. onCreate must store the path before initView runs, because
 * initView builds the file URI from it. initView loads a downsized image into the ImageView, and
 * the loading listener shows the progress bar while loading is in progress. The send button
 * finishes with RESULT_OK and the path, and the cancel button finishes with RESULT_CANCELED and no
 * data.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.net.URLDecoder;

/**
 * 图片预览，确认后返回图片路径
 */

public class PictureDealActivity extends ActivityBase implements View.OnClickListener {
    private static final String TAG = "PictureDealActivity";

    private String path = null;

    private Button btnSend;
    private Button btnCancel;

    private ImageView imageView;
    private ProgressBar progressBar;

    private final DisplayImageOptions options;

    /**
     * Builds the display options once per instance: disk caching on, EXIF orientation applied, and
     * RGB_565 decoding, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    public PictureDealActivity() {
        DisplayImageOptions.Builder borderCacheOptionsBuilder = new DisplayImageOptions.Builder();
        borderCacheOptionsBuilder.cacheOnDisc();
        borderCacheOptionsBuilder.considerExifParams(true);
        borderCacheOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = borderCacheOptionsBuilder.build();
    }

    private void initView() {
        btnSend = (Button) findViewById(R.id.btnsend);
        btnCancel = (Button) findViewById(R.id.btncancel);
        imageView = (ImageView) findViewById(R.id.imageview);

        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        int bitmapWidth = getWindowManager().getDefaultDisplay().getWidth();
        int bitmapHeight = getWindowManager().getDefaultDisplay().getHeight();
        ImageSize imageSize = null;
        // Uses the screen size as the decode target only when both sides are at most 800;
        // otherwise it uses a fixed 480x800, so a 1080x1920 screen gets a 480x800 target.
        if (bitmapHeight <= 800 && bitmapWidth <= 800) {
            imageSize = new ImageSize(bitmapWidth, bitmapHeight);
        } else {
            imageSize = new ImageSize(480, 800);
        }
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);
        // If the caller sent no path, path is null and new File throws NullPointerException here.
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        String imageUrl = null;
        try {
            // Turns the percent-escapes that Uri.fromFile adds back into plain characters; if
            // decoding throws, the encoded URI string is used unchanged.
            imageUrl = URLDecoder.decode(uri.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            imageUrl = uri.toString();
        }
        // Wrapping imageView in ImageViewAware makes the loader place the result into the view
        // itself, and the listener only toggles the progress bar.
        imageLoader.displayImage(imageUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), options, imageSize, imageLoadingListener, null);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnsend) {
            Intent intent = new Intent();
            // The result is the path as received, not a processed copy of the image.
            intent.putExtra("constant_data", path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.btncancel) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturedeal_main);
        path = getIntent().getStringExtra("constant_data");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Field initializers run during construction, so this listener is non-null by the time
     * initView passes it in; every ending callback hides the bar that onLoadingStarted shows.
     */
    private final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }
    };
}
