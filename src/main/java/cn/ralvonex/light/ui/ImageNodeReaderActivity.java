/*
 * Pages through a list of media note items passed in the launching intent, showing each item's
 * large image in a zoomable view with a shortened caption, and returns the step number of the item
 * last shown. onCreate reads the intent extras, picks the starting page by URL match and wires the
 * pager adapter, whose pages load their image in executeLoading, first from a local file under the
 * base path and otherwise from a size variant of the item's URL. Full-screen mode is one shared
 * flag: a tap on an image flips it, and setPrimaryItem applies it to each page that becomes
 * current. The download menu item saves the current image, and going back sets the result before
 * bitmaps are freed.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.gif.AnimatedGifDrawable;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BaseViewPagerAdapter;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.TouchImageView;
import cn.ralvonex.light.view.ViewPagerContainer;
import cn.ralvonex.light.widget.ImageNodeViewPager;
import cn.ralvonex.note.MediaNoteItem;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 */
public class ImageNodeReaderActivity extends ActionBarActivityBase implements BaseViewPagerAdapter.OnItemChangeListener,
        ViewPager.OnPageChangeListener {
    private Context mContext;
    /**
     * Selected image URL from the intent, used only to choose the starting page.
     */
    private String mCurrentImageURl;
    /**
     * Index reported by onItemChange; the download action and the returned result both read the
     * item at this position.
     */
    private int mCurrentPosition = 0;
    /**
     * True means the action bar is hidden and the caption is shown; read by initActionBar, the
     * image tap listener and setPrimaryItem.
     */
    private boolean mFullScreenMode = false;
    private ImageNodeViewPager mViewPager;
    private ImageNodeReaderAdapter mPagerAdapter;
    private ArrayList<Entity> mImageNodeLists;
    /**
     * Cached item count used for the "current/total" title.
     */
    private int mImageListSize;
    /**
     * Size index passed to NoteUtil for the big variant.
     */
    private static final int IMAGE_BIG = 0;
    private DisplayImageOptions mOptions;
    /**
     * Reassigned by every page's executeLoading, and read by the GIF download path for its disk
     * cache, so that path needs a page to have started loading first.
     */
    private ImageLoader imageLoader;
    /**
     * Captions longer than this many characters are cut and given a trailing "...".
     */
    private static final int MAX_LENGTH = 160;
    private final Handler mHandler = new Handler();
    /**
     * Lets the offline toast show at most once per selected page: onPageSelected sets it, and a
     * shown toast or any completed load clears it.
     */
    private boolean mIsShowNetworkError = true;
    /**
     * Directory prefix joined directly to a file name, so it has to end with a path separator.
     */
    private String mBaseUrl;

    /**
     * The media URL holds size variants separated by ';', for example "a/s.jpg;a/b.jpg" gives two
     * entries.
     */
    public String getBigImageURL(MediaNoteItem imageNode) {
        String[] mediaItemList = imageNode.getMediaUrl().split(";");
        String bigImageUrl = getImageURL(mediaItemList, IMAGE_BIG);
        return bigImageUrl;
    }

    private String getImageURL(String[] mediaItemList, int imageFlag) {
        // Local copy first: the last path segment of the variant at index 0 is appended to the
        // base path, and if that file exists its file URI wins over every network variant.
        File file = new File(mBaseUrl + parsePicId(NoteUtil.getImageUrlBySize(mediaItemList, 0)));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        String resultUrl;
        // A single entry is used as is; with several entries, imageFlag 0 (as getBigImageURL
        // always passes) asks NoteUtil for size index 1 instead.
        if (mediaItemList.length == 1) {
            resultUrl = NoteUtil.getImageUrlBySize(mediaItemList, IMAGE_BIG);
        } else {
            if (imageFlag == 0) {
                resultUrl = NoteUtil.getImageUrlBySize(mediaItemList, 1);
            } else {
                resultUrl = NoteUtil.getImageUrlBySize(mediaItemList, IMAGE_BIG);
            }
        }
        return resultUrl;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none; null or empty
     * input gives null.
     */
    private String parsePicId(String snapPath) {
        if (!TextUtils.isEmpty(snapPath)) {
            return snapPath.substring(snapPath.lastIndexOf("/") + 1);
        }
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
        // Keeps the action bar hidden if full-screen mode is already on when the bar is set up.
        if (mFullScreenMode) {
            actionBar.hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.imagenode_reader);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Disk caching is what gives the GIF playback and GIF download paths a cached file to
        // read.
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        mOptions = builder.build();
        int defaultIndex = 0;
        mCurrentImageURl = getIntent().getStringExtra("constant_extra_select_current_image_url");
        mBaseUrl = getIntent().getStringExtra("constant_base_url");
        mImageNodeLists = (ArrayList<Entity>) (getIntent().getSerializableExtra("constant_data"));
        // Without the data list there is nothing to page through, so the activity finishes with
        // RESULT_CANCELED.
        if (mImageNodeLists == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else {
            defaultIndex = findIndexMediaItemBy(mImageNodeLists, mCurrentImageURl);
        }
        mImageListSize = mImageNodeLists.size();
        mPagerAdapter = new ImageNodeReaderAdapter(this, mImageNodeLists);
        mPagerAdapter.setOnItemChangeListener(this);
        mViewPager = (ImageNodeViewPager) findViewById(R.id.viewer);
        // Keeps up to three pages on each side alive, so their images stay loaded until
        // destroyItem recycles them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(defaultIndex > 0 ? defaultIndex : 0);
        mViewPager.setOnPageChangeListener(this);
        applyThemeWithConfigArg();
    }
    
    @Override
	public void onNightModeChanged() {
    	applyThemeWithConfigArg();
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        // Picks the day or night style, then sets the action bar background drawable.
        if (isNightMode) {
            setTheme(R.style.Theme_Ralvonex_ImageReader_Night);
        } else {
            setTheme(R.style.Theme_Ralvonex_ImageReader_Day);
        }
        getSupportActionBar().setBackgroundDrawable(StyleUtils.getUpbarWhiteDrawable(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.image_node_reader_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理item选择
        int itemId_ = item.getItemId();
        // Home goes through onBackPressed so the result and bitmap recycling happen as for the
        // back key.
        if (itemId_ == android.R.id.home) {
            onBackPressed();
        } else if (itemId_ == R.id.download_image) {
            // The save runs 100 ms later on the main thread through mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view the pager is currently showing; its bitmap is the one saved for
                    // non-GIF images.
                    TouchImageView mCurrentView = mViewPager.mCurrentView;
                    MediaNoteItem currentImageNode = (MediaNoteItem) mImageNodeLists.get(mCurrentPosition);
                    // Falls back to the platform's unknown-name string; otherwise the lowercased
                    // last segment of the whole media URL, e.g. "x/A.JPG;y/B.GIF" gives "b.gif".
                    String fileName = getResources().getString(android.R.string.unknownName);
                    String sourceFile = currentImageNode.getMediaUrl();
                    int splitIndex = sourceFile.lastIndexOf('/');
                    if (splitIndex > 0) {
                        fileName = sourceFile.substring(splitIndex + 1).toLowerCase();
                    }
                    String bigImageUrl = getBigImageURL(currentImageNode);
                    String extendName = ImageUtils.getExtensionName(bigImageUrl);
                    String savePath = FileUtils.fixMediaDir(ImageNodeReaderActivity.this);
                    // GIF: copies the disk-cached file of the big URL into the media directory
                    // under fileName, then asks BitmapUtils to refresh that directory; nothing
                    // happens when no cached file exists.
                    if ("gif".equalsIgnoreCase(extendName)) {
                        String saveFilePath = savePath + fileName;
                        File source = imageLoader.getDiskCache().get(bigImageUrl);
                        if (source.exists()) {
                            try {
                                FileUtils.copyFile(source, new File(saveFilePath));
                                Toast.makeText(mContext, R.string.imagenode_toast_download_complete, Toast.LENGTH_LONG).show();
                                BitmapUtils.refreshMedia(ImageNodeReaderActivity.this, savePath);
                            } catch (IOException e) {
                                Toast.makeText(mContext, R.string.imagenode_toast_download_faild, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Other formats: a copy of the shown bitmap is inserted into MediaStore
                        // with fileName as title and description; insertImage returns the new
                        // content URI or null, so an empty url means failure.
                        String url = "";
                        if (mCurrentView != null && fileName != null) {
                            if (mCurrentView.getBitmap() != null) {
                                Bitmap bmTemp = Bitmap.createBitmap(mCurrentView.getBitmap());
                                url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmTemp, fileName, fileName);
                            }
                            if (!TextUtils.isEmpty(url)) {
                                Toast.makeText(mContext, R.string.imagenode_toast_download_complete, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, R.string.imagenode_toast_download_faild, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }, 100);

        }
        // Every item, handled here or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Re-arms the offline toast for the newly selected page.
        mIsShowNetworkError = true;
    }

    /**
     * One pager page: a frame holding the zoomable image, a progress bar and a caption strip at
     * the bottom. As an inner class it reads and writes the activity's shared fields directly.
     */
    public class UrlTouchImageView extends ViewPagerContainer {
        protected TouchImageView mImageView;
        protected ProgressBar mProgressBar;
        protected Context mContext;
        protected TextView mImageScription;

        public UrlTouchImageView(Context context) {
            super(context);
            mContext = context;
            init();
        }

        public UrlTouchImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            init();
        }

        public void setScaleType(ImageView.ScaleType typeId) {
            mImageView.setScaleType(typeId);
        }

        protected void init() {
            mImageView = new TouchImageView(mContext);
            // Ids 1, 2 and 3 are fixed because the adapter and recycleBitmap find the image view
            // with findViewById(1).
            mImageView.setId(1);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            mImageView.setLayoutParams(params);
            addView(mImageView);
            // The image stays hidden until a bitmap arrives in onLoadingComplete.
            mImageView.setVisibility(View.GONE);

            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
            mProgressBar.setId(2);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 0, 30, 0);
            params.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(params);
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMax(100);
            addView(mProgressBar);

            mImageScription = new TextView(mContext);
            mImageScription.setId(3);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            // 20 dp padding on the sides and bottom; the caption is held to two lines and at most
            // 40 dp.
            mImageScription.setPadding(dip2px(mContext, 20), 0, dip2px(mContext, 20), dip2px(mContext, 20));
            mImageScription.setLayoutParams(params);
            mImageScription.setTextSize(16.0f);
            mImageScription.setMaxHeight(dip2px(mContext, 40.0f));
            mImageScription.setMaxLines(2);
            mImageScription.setTextColor(Color.WHITE);
            mImageScription.setBackgroundColor(mContext.getResources().getColor(R.color.translucent));
            addView(mImageScription);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this page's caption changes here; other pages pick up the new mode in
                    // setPrimaryItem when they become current.
                    mFullScreenMode = !mFullScreenMode;
                    final ActionBar actionBar = getSupportActionBar();
                    if (mFullScreenMode) {
                        getDescriptionView().setVisibility(View.VISIBLE);
                        if (actionBar != null) {
                            actionBar.hide();
                        }
                    } else {
                        getDescriptionView().setVisibility(View.GONE);
                        if (actionBar != null) {
                            actionBar.show();
                        }
                    }
                }
            });
        }

        @Override
        public void executeLoading(Object object) {
            MediaNoteItem imageNode = (MediaNoteItem) object;
            // Hidden until full-screen mode shows it.
            mImageScription.setVisibility(View.GONE);
            String scription = imageNode.getMediaScription();
            // Newlines are dropped and the text trimmed, e.g. a 200-character caption becomes its
            // first 160 characters plus "...", 163 in total, before HTML rendering.
            scription = scription.replace("\n", "").trim();
            if (scription.length() > MAX_LENGTH) {
                scription = scription.substring(0, MAX_LENGTH) + "...";
            }
            mImageScription.setText(Html.fromHtml(scription));
            // A new loader per page load, stored in the shared field that the download path also
            // reads.
            imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            String url = getBigImageURL(imageNode);
            imageLoader.displayImage(url, mImageView, mOptions, mImageLoadingListener);
        }

        @Override
        public TouchImageView getImageView() {
            return mImageView;
        }

        public TextView getDescriptionView() {
            return mImageScription;
        }

        ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure shows the no-connection toast only when the device is offline and the
                // flag is still set.
                boolean isOnline = ContextUtils.checkNetworkConnection(ImageNodeReaderActivity.this);
                if (!isOnline && mIsShowNetworkError) {
                    ContextUtils.showToast(ImageNodeReaderActivity.this, R.string.noconnection);
                    mIsShowNetworkError = false;
                }
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                // Any completion, even with a null bitmap, stops later offline toasts for this
                // page.
                mIsShowNetworkError = false;
                if (bitmap == null) {
                    // Null bitmap: the error drawable is shown centered and unscaled.
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    Bitmap errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.error);
                    mImageView.setImageBitmap(errorBitmap);
                } else {
                    String extension = ImageUtils.getExtensionName(url);
                    // MATRIX scaling leaves zoom and pan to TouchImageView's own matrix.
                    mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    mImageView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setImageBitmap(bitmap);
                    // For a GIF the static frame is shown first; then, if no animation is attached
                    // yet, one is built from the disk-cached file and played, each update swapping
                    // in the current frame, or an attached animation is played again.
                    if (extension.equalsIgnoreCase("gif")) {
                        final AnimatedGifDrawable drawable = mImageView.getAnimatedGifDrawable();
                        if (drawable == null) {
                            File source = imageLoader.getDiskCache().get(url);
                            try {
                                if (source.exists()) {
                                    final AnimatedGifDrawable animatedGifDrawable = new AnimatedGifDrawable(source, null, null, 0, getResources(), false);
                                    animatedGifDrawable.setListener(new AnimatedGifDrawable.UpdateListener() {
                                        @Override
                                        public void update() {
                                            mImageView.setImageDrawable(animatedGifDrawable.getDrawable());
                                        }
                                    });
                                    mImageView.play(animatedGifDrawable);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mImageView.play(drawable);
                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    /**
     * Supplies UrlTouchImageView pages for the entity list and keeps each page in step with the
     * full-screen state.
     */
    private class ImageNodeReaderAdapter extends BaseViewPagerAdapter<UrlTouchImageView, Entity> {

        public ImageNodeReaderAdapter(Context context, List<Entity> dataList) {
            super(context, dataList);
        }

        @Override
        protected UrlTouchImageView createTouchImageView(Context context) {
            return new UrlTouchImageView(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            UrlTouchImageView urlTouchImageView = (UrlTouchImageView) object;
            // Frees the bitmap of the page leaving the pager's kept window.
            TouchImageView imageView = (TouchImageView) urlTouchImageView.findViewById(1);
            imageView.recycleBitmap();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            UrlTouchImageView imageView = (UrlTouchImageView) object;
            final ActionBar actionBar = getSupportActionBar();
            // Makes the caption and action bar of the page becoming current match the shared
            // full-screen flag.
            if (mFullScreenMode) {
                imageView.getDescriptionView().setVisibility(View.VISIBLE);
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                imageView.getDescriptionView().setVisibility(View.GONE);
                if (actionBar != null) {
                    actionBar.show();
                }
            }

        }

    }

    /**
     * Casts every pager child to UrlTouchImageView and frees its image view's bitmap.
     */
    private void recycleBitmap() {
        int childCount = mViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            UrlTouchImageView urlTouchImageView = (UrlTouchImageView) mViewPager.getChildAt(i);
            TouchImageView touchImageView = (TouchImageView) urlTouchImageView.findViewById(1);
            touchImageView.recycleBitmap();
        }
    }

    @Override
    public void onItemChange(int position) {
        mCurrentPosition = position;
        // Shows a 1-based counter, e.g. position 2 of 10 items reads "3/10".
        getSupportActionBar().setTitle((mCurrentPosition + 1) + "/" + mImageListSize);
    }

    @Override
    public void onBackPressed() {
        // The result is set before bitmaps are freed and the activity finishes.
        doWithDataForResult(Activity.RESULT_OK);
        recycleBitmap();
        super.onBackPressed();
    }

    private void doWithDataForResult(int flag) {
        // RESULT_CANCELED sets a bare result; RESULT_OK returns the current item's step number, or
        // 0 for a null entry; any other flag sets nothing.
        if (flag == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
        } else if (flag == Activity.RESULT_OK) {
            Intent data = new Intent();
            // 处理返回的值
            Entity entity = mImageNodeLists.get(mCurrentPosition);
            if (entity != null) {
                int stepNo = ((MediaNoteItem) entity).getStepNumber();
                data.putExtra("constant_extra_result_step", stepNo);
            } else {
                data.putExtra("constant_extra_result_step", 0);
            }
            setResult(Activity.RESULT_OK, data);
        }
    }

    private int findIndexMediaItemBy(ArrayList<Entity> mediaNodeLists, String url) {
        int index = 0;
        final int len = mediaNodeLists.size();
        for (int i = 0; i < len; i++) {
            MediaNoteItem mediaNoteItem = (MediaNoteItem) mediaNodeLists.get(i);
            // Substring match, so a partial URL counts; the first match wins and no match gives 0,
            // the same as a match on the first item.
            if (mediaNoteItem.getMediaUrl().contains(url)) {
                index = i;
                return index;
            }
        }
        return 0;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    static int dip2px(Context mContext, float dpValue) {
        // Rounds to the nearest pixel, e.g. 20 dp at density 1.5 gives 30 + 0.5 = 30.5, cast down
        // to 30.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
