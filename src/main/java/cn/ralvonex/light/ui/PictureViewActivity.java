/*
 * Shows an image from the "pictureview_data" URL in a zoomable view, with zoom buttons, touch
 * gestures, saving to the media store, sharing, and stepping through an optional list of PhotoBo
 * entries. Every load goes through ImageLoader.loadImage, and the shared imageLoadingListener puts
 * the bitmap into mZoomView, resets the zoom and reveals the bottom bar. The url field is shared
 * state: navigation replaces it, and share and onDestroy act on whichever URL is current.
 * mZoomState is shared by the zoom buttons, the touch listener and resetZoomState, and each change
 * is followed by notifyObservers. When the URL is empty, onCreate finishes before any view is set
 * up.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.LSimpleZoomListener;
import cn.ralvonex.light.module.PhotoGestureListener;
import cn.ralvonex.light.module.SimpleZoomListener;
import cn.ralvonex.light.view.ImageZoomView;
import cn.ralvonex.light.widget.ZoomControls;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.util.PictureUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片显示界面
 */
public class PictureViewActivity extends ActivityBase implements View.OnClickListener, PhotoGestureListener {
    private static final String TAG = "PictureViewActivity";

    private ProgressBar progressBar;
    /**
     * 操作界面
     */
    private LinearLayout bottomBar;
    private ImageZoomView mZoomView;
    private ZoomControls zoomCtrl;

    private ImageButton btnBack;
    private ImageButton btnSave;
    private ImageButton btnShare;

    // 拖拽与缩放控制
    private ImageZoomView.ZoomState mZoomState;

    private String url;
    private String imageTitle;
    private ArrayList<Entity> mPhotoBoList;

    private ConfigurationEx configuration = null;
    private final DisplayImageOptions options;

    /**
     * Same options as the preview screen: disk caching, EXIF orientation, and RGB_565 at 2 bytes
     * per pixel; share relies on the disk cache holding the file.
     */
    public PictureViewActivity() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisc();
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }

    /**
     * Must run after mZoomView is found. SDK_INT above 5 selects SimpleZoomListener and anything
     * lower selects LSimpleZoomListener, and both edit the same mZoomState and report swipe
     * gestures back to this activity.
     */
    private void initZoomState() {
        mZoomState = new ImageZoomView.ZoomState();
        mZoomView.setZoomState(mZoomState);
        if (Build.VERSION.SDK_INT > 5) {
            SimpleZoomListener simpleTouchListener = new SimpleZoomListener();
            simpleTouchListener.setZoomState(mZoomState);
            simpleTouchListener.setPhotoGestureListener(this);
            mZoomView.setOnTouchListener(simpleTouchListener);
        } else {
            LSimpleZoomListener simpleTouchListener = new LSimpleZoomListener();
            simpleTouchListener.setZoomState(mZoomState);
            simpleTouchListener.setPhotoGestureListener(this);
            mZoomView.setOnTouchListener(simpleTouchListener);
        }
    }

    private void onInitView() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        btnSave = (ImageButton) findViewById(R.id.save);
        btnSave.setOnClickListener(this);
        btnShare = (ImageButton) findViewById(R.id.share);
        btnShare.setOnClickListener(this);

        mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
        initZoomState();
        zoomCtrl = (ZoomControls) findViewById(R.id.zoomctrl);
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click adds 0.25 to the zoom, so 1.0 becomes 1.25 and then 1.5, and this
                // code sets no upper limit.
                float f = mZoomState.getZoom();
                f += 0.25f;
                mZoomState.setZoom(f);
                mZoomState.notifyObservers();
            }
        });
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float f = mZoomState.getZoom();
                f -= 0.25f;
                // Zooming out never goes below 1: from 1.25 the result is 1.0, so the view is
                // reset to centre pan at zoom 1; from 1.5 it is set to 1.25.
                if (f <= 1.0f) {
                    resetZoomState();
                } else if (f > 0.0f) {
                    mZoomState.setZoom(f);
                    mZoomState.notifyObservers();
                }
            }
        });

        // The bottom bar stays hidden until a load completes, so save and share cannot be pressed
        // before an image is present.
        bottomBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        int bitmapWidth = getWindowManager().getDefaultDisplay().getWidth();
        int bitmapHeight = getWindowManager().getDefaultDisplay().getHeight();
        final int maxWidth = 800;
        final int maxHeight = 800;
        ImageSize imageSize = null;
        // Both sides at most 800 keep the screen size; otherwise the target becomes 800x800.
        if (bitmapHeight <= maxHeight && bitmapWidth <= maxWidth) {
            imageSize = new ImageSize(bitmapWidth, bitmapHeight);
        } else {
            imageSize = new ImageSize(maxWidth, maxHeight);
        }
        // loadImage only fetches the bitmap without binding it to a view; the listener hands the
        // result to mZoomView.
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);
        if (LoginUserManager.isLogined(configuration)) {
            final User user = LoginUserManager.getLoginUser(configuration);
            imageLoader.loadImage(url, imageSize, options, imageLoadingListener);
        } else {
            imageLoader.loadImage(url, imageSize, options, imageLoadingListener);
        }
    }

    /**
     * A pan of 0.5 on both axes centres the image, and zoom 1 shows it whole; notifyObservers
     * makes the view redraw with the new state.
     */
    private void resetZoomState() {
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomState.notifyObservers();
    }

    // 得到文件MIME类型，当找不到的时候返回 null。
    private String getMimeType(String filename) {
        // Returns null when MimeTypeMap does not know the extension taken from the given string.
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(filename);
        if (mime.hasExtension(ext)) {
            return mime.getMimeTypeFromExtension(ext);
        }
        return null;
    }

    private void share(String url) {
        // Shares the disk-cached copy of the image, so if the URL is not in the disk cache an
        // error toast is shown and nothing is sent.
        File file = ImageLoaderUtils.createImageLoader(this).getDiskCache().get(url);
        if (file == null) {
            ContextUtils.showToast(this, R.string.picviewerror);
            return;
        }
        String ext = ImageUtils.getImageSuffix(url);
        String mimeType = getMimeType(ext);
        // A null or empty MIME type stops the share with a toast, because the send intent needs a
        // type.
        if (TextUtils.isEmpty(mimeType)) {
            ContextUtils.showToast(this, R.string.toast_mimetype_error);
            return;
        }

        String pushTitle = getString(R.string.androidtail);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, pushTitle);
        // Scheme.FILE.wrap turns the absolute path into a file URI string, which Uri.parse turns
        // into the stream extra.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath())));
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /**
     * 保存图片
     */
    protected void downloadImage() {
        // Saves the bitmap currently held by mZoomView, so nothing happens before a load has
        // succeeded; the title passed to the task comes from the URL through PictureUtils.
        if (mZoomView.getImage() == null) return;
        String name = PictureUtils.getUrlName(this, url);
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, asyncLoadListener, name, getString(R.string.savingpic));
        asyncTask.execute();
    }

    /**
     * 保存图片的一步加载进程
     */
    private final AsyncLoadDataListener asyncLoadListener = new AsyncLoadDataListener() {

        @Override
        public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object parameter) {
            // 保存图片
            try {
                String name = (String) parameter;
                // insertImage returns the new entry's URI string, or null on failure; an exception
                // also leads to null, so the completion callback sees a failure either way.
                return MediaStore.Images.Media.insertImage(getContentResolver(), mZoomView.getImage(), name, imageTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onGetAsyncLoadDataCompleted(Object parameter, Object result) {
            String savedUri = (String) result;
            String name = (String) parameter;
            // A null or empty result shows the failure toast; otherwise the success message is
            // formatted with the saved name.
            if (TextUtils.isEmpty(savedUri)) {
                ContextUtils.showToast(PictureViewActivity.this, R.string.downloadsavefault);
            } else {
                String msg = getString(R.string.downloadpicsuccess, name);
                ContextUtils.showToast(PictureViewActivity.this, msg);
            }
        }

        @Override
        public void onGetAsyncLoadDataCanceled(Object parameter) {
            return;
        }
    };

    /**
     * Scans the list in order for the first entry whose middle URL equals url, so among duplicates
     * the lowest index is returned. It returns -1 when the list is null, empty or has no match.
     * Each element is cast to PhotoBo, so any other Entity type throws ClassCastException.
     */
    private int currentPhotoIndex() {
        PhotoBo curPhotoBo;
        int size = mPhotoBoList != null ? mPhotoBoList.size() : 0;
        for (int i = 0; i < size; i++) {
            curPhotoBo = (PhotoBo) mPhotoBoList.get(i);
            if (url.equals(curPhotoBo.getMiddleurl())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnSave) {
            downloadImage();
        } else if (v == btnShare) {
            share(url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the zoom after a configuration change only when an image is shown, because the
        // zoom state refers to the current bitmap.
        if (mZoomView.getImage() != null) resetZoomState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("pictureview_data");
        // The photo list is optional; when it is absent mPhotoBoList is null and swipe navigation
        // does nothing.
        mPhotoBoList = (ArrayList<Entity>) getIntent().getSerializableExtra("constant_data");
        imageTitle = getIntent().getStringExtra("constant_title");
        // The return is needed so that the layout and onInitView never run for an empty URL.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.picture_main);
        configuration = ApplicationController.getConfiguration(this);
        onInitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes only the current URL's bitmap from the memory cache, so images reached
            // earlier by navigation stay cached; any error is printed and ignored.
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, ImageLoaderUtils.createImageLoader(this).getMemoryCache());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the bottom bar keeps its previous visibility, so after a failed first
            // load save and share stay hidden.
            ContextUtils.showToast(PictureViewActivity.this, R.string.downloadpicfault);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null or recycled bitmap is not set, but the zoom reset and the bottom bar reveal
            // still happen.
            if (loadedImage != null && !loadedImage.isRecycled())
                mZoomView.setImage(loadedImage);

            resetZoomState();
            bottomBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void moveToPrePhoto() {
        if (mPhotoBoList != null) {
            int photoCnt = mPhotoBoList.size();
            int curIdx = currentPhotoIndex();
            // With 3 photos and the current one at index 2, the photo at index 1 is loaded; at
            // index 0 the first-photo toast is shown; at -1 (no match) nothing happens. url is
            // replaced before loading finishes, and unlike the first load no ImageSize is passed.
            if (curIdx < photoCnt && curIdx - 1 >= 0) {
                url = ((PhotoBo) mPhotoBoList.get(curIdx - 1)).getMiddleurl();
                ImageLoaderUtils.createImageLoader(this).loadImage(url, options, imageLoadingListener);
            } else if (curIdx == 0) {
                Toast.makeText(this, R.string.toast_current_isfirstone, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void moveToNextPhoto() {
        if (mPhotoBoList != null) {
            int photoCnt = mPhotoBoList.size();
            int curIdx = currentPhotoIndex();
            // With 3 photos, index 0 loads index 1 and index 2 shows the last-photo toast. With an
            // empty list, curIdx is -1, which equals photoCnt - 1, so the last-photo toast is
            // shown.
            if (curIdx < photoCnt - 1 && curIdx >= 0) {
                url = ((PhotoBo) mPhotoBoList.get(curIdx + 1)).getMiddleurl();
                ImageLoaderUtils.createImageLoader(this).loadImage(url, options, imageLoadingListener);
            } else if (curIdx == photoCnt - 1) {
                Toast.makeText(this, R.string.toast_current_islastone, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
