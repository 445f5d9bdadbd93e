/*
 * Shows a set of pictures full screen in a swipeable pager, with a bottom bar to save, share and
 * zoom the current picture, and a tap on the picture to hide or show both bars. When the intent
 * carries a base URL, the pictures come from the network a page at a time: the first load asks for
 * the page holding a given picture, a pull down fetches the page before the lowest loaded one, and
 * a pull up fetches the page after the highest. The adapter then puts each result in front of or
 * after what it already holds. Without a base URL the pager shows the list or single image from
 * the intent and starts no loads. The adapter, the title counter and the paging callbacks all
 * share the page fields, the loaded list and the isFirst and isPrev flags, so each load's
 * completion reads the same flags its request set.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteSlidePicture;
import cn.ralvonex.bo.NoteSlidePictureList;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.gif.AnimatedGifDrawable;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.view.ViewPagerFixed;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.util.PictureUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own listener for page changes, button clicks, pulls, load-task callbacks and the top
 * bar, so every one of these callbacks works directly on the activity fields below.
 */
public class PhotosViewActivity extends ActivityBase implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ViewPagerFixed>, AsyncLoadDataListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    private static final String TAG = "PhotosViewActivity";
    boolean isShowDescription = false;
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ConfigurationEx configuration;
    /**
     * Single image URL from the intent; the adapter falls back to it for any position outside the
     * loaded list.
     */
    private String currentPhotoImage;
    /**
     * Starting pager index from the intent. In flip mode the first request sends it as a picture
     * id, and it is then replaced by that picture's index within the returned page.
     */
    private int pagerPosition = 0;
    /**
     * Page number of the load in progress; once a list arrives it holds the page number the
     * response reports.
     */
    private int mPageNO;
    /**
     * Pictures per page; the default holds only until a response supplies its own page size, which
     * the title arithmetic and the page count then use.
     */
    private int mPageSize = 50;
    /**
     * Lowest page loaded so far. Together with mNextNO, both equal to 1 means no page has been
     * recorded yet.
     */
    private int mPrevNO = 1;
    /**
     * Highest page loaded so far; a pull up is allowed only while it is below mPageCount.
     */
    private int mNextNO = 1;
    /**
     * Total picture count reported by the server; while it is 0 the title falls back to the
     * adapter's count.
     */
    private int mTotal = 0;
    private int mPageCount;
    /**
     * True until the first loaded page is attached to the pager; it decides whether a request
     * names the starting picture.
     */
    private boolean isFirst = true;
    /**
     * Direction of the latest pull: true means the page goes in front of the list, and it also
     * makes the adapter rebuild every page.
     */
    private boolean isPrev = false;
    private ArrayList<Entity> mPhotoBoList;
    private TextView btnZoomOut;
    private TextView btnZoomIn;
    private TextView btnSave;
    private TextView btnShare;
    private PullToRefreshViewPager mPullToRefreshViewPager;
    private String imageTitle;
    /**
     * True when a base URL was given; it selects the pull-to-refresh pager and network paging.
     */
    private boolean enableFlip;
    private boolean originalEnable = false;
    /**
     * When set, the adapter reports one extra page beyond its list.
     */
    private boolean showOriginalFirst;
    private String baseURL;
    private Entity note;
    private LinearLayout bottomBar;
    private UpbarView upbarView;
    /**
     * The same loader's disk cache is read when saving and when playing GIFs, so those features
     * depend on the image having been displayed first.
     */
    private ImageLoader imageLoader;

    /**
     * Maps the visible pager index to its entity, then to a URL. Save and share both skip a null
     * or empty result.
     */
    private String getCurrentImage() {
        Object entity = pagerAdapter.getEntityByPosition(pager.getCurrentItem());
        return getImageURL(entity);
    }

    /**
     * Picks the URL field by type: middle URL for PhotoBo, picture URL for NoteSlidePicture,
     * middle URI for RalvonexImage, or the string itself. Any other type or null yields null.
     */
    private String getImageURL(Object entity) {
        String image = null;
        if (entity instanceof Entity) {
            Entity note = (Entity) entity;
            if ((note instanceof PhotoBo)) {
                PhotoBo pb = (PhotoBo) note;
                image = pb.getMiddleurl();
            } else if ((note instanceof NoteSlidePicture)) {
                NoteSlidePicture pb = (NoteSlidePicture) note;
                image = pb.getPicUrl();
            } else if ((note instanceof RalvonexImage)) {
                RalvonexImage pb = (RalvonexImage) note;
                image = pb.getMiddleUri();
            }
        } else if (entity instanceof String) {
            image = (String) entity;
        }
        return image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The three inputs (single image, list, base URL) decide below whether there is anything
        // to show at all.
        currentPhotoImage = intent.getStringExtra("pictureview_data");

        mPhotoBoList = (ArrayList<Entity>) intent.getSerializableExtra("constant_data");

        imageTitle = getIntent().getStringExtra("constant_title");

        pagerPosition = intent.getIntExtra("constant_pageIndex", 0);

        mPageNO = intent.getIntExtra("constant_page_no", 1);
        baseURL = intent.getStringExtra("constant_base_url");
        note = (Entity) intent.getSerializableExtra("forum_note");
        // A non-empty base URL switches the screen into paged network mode for the rest of its
        // life.
        enableFlip = !TextUtils.isEmpty(baseURL);
        originalEnable = originalEnable && enableFlip;

        // Nothing to show and nothing to load, so the screen closes before any view is built.
        if (TextUtils.isEmpty(currentPhotoImage) && (mPhotoBoList == null || mPhotoBoList.isEmpty()) && !enableFlip) {
            finish();
            return;
        }
        configuration = ApplicationController.getConfiguration(this);

        // Disk caching lets save, share and GIF playback find the file later. RGB_565 stores 2
        // bytes per pixel instead of 4, and the custom displayer decides between a still bitmap
        // and an animated GIF.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisc();
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new ImageDisplayer());
        options = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(this);

        setContentView(R.layout.photos_pager);
        onInitView();
        // The layout holds both pagers and only one is made visible; in flip mode the pager is the
        // refreshable view inside the pull container.
        if (enableFlip) {
            mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
            mPullToRefreshViewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.pager).setVisibility(View.GONE);
            mPullToRefreshViewPager.setOnRefreshListener(this);
            mPullToRefreshViewPager.setNightModeChanged(false);
            mPullToRefreshViewPager.showFooterRefreshing();
            pager = mPullToRefreshViewPager.getRefreshableView();
        } else {
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setVisibility(View.VISIBLE);
            findViewById(R.id.pull_refresh_viewpager).setVisibility(View.GONE);
        }
        pagerAdapter = new PhotoPagerAdapter(mPhotoBoList);
        // With a fixed list the adapter is attached at once and jumps to the intent's index. In
        // flip mode attaching waits for the first page, in notifyAdapter.
        if (!enableFlip) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pagerPosition);
            setPhotoIndex(pagerPosition);
        }

        pager.setOnPageChangeListener(this);

        // Page -1 with the starting picture as id; the page the response reports then seeds
        // mPrevNO and mNextNO.
        if (enableFlip) loadPhotos(-1);
    }

    private void loadPhotos(int nextNO) {
        // The first request names the starting picture by id and later ones pass 0. The URL goes
        // to the task as its argument, but onGetAsyncLoadData builds its own URL from the fields.
        LoadDataAsyncTask task = onCreateLoadDataAsyncTask(this, this, QingConnecor.getSlidePictureURL(baseURL, nextNO,
                isFirst ? pagerPosition : 0), getString(R.string.api_loading));
        // onGetAsyncLoadData builds its URL from mPageNO, so the page number is stored before the
        // task starts.
        mPageNO = nextNO;
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object params) {
        // Only the first load uses pagerPosition as the picture; later pages are requested with 0.
        String url = QingConnecor.getSlidePictureURL(baseURL, mPageNO, pagerPosition);
        ClientRecvObject data;
        if (isFirst) {
            data = QingConnecor.getNotePicSlide(this, url);
        } else {
            String firstUrl = QingConnecor.getSlidePictureURL(baseURL, mPageNO, 0);
            data = QingConnecor.getNotePicSlide(this, firstUrl);
        }

        if (data != null && data.isSuccess()) {
            NoteSlidePictureList slideList = (NoteSlidePictureList) data.getClientData();
            // For the first page, the picture whose id equals pagerPosition is found, and its
            // index in this page is stored so notifyAdapter can open the pager on it.
            if (slideList != null && slideList.getTotal() > 0) {
                if (isFirst) {
                    List<Entity> list = slideList.getList();
                    for (int i = 0; i < list.size(); i++) {
                        Entity entity = list.get(i);
                        if (entity instanceof NoteSlidePicture) {
                            NoteSlidePicture picture = (NoteSlidePicture) entity;
                            if (picture.getPicId() == pagerPosition) {
                                slideList.setPicIndex(i);
                                originalEnable = false;
                                break;
                            }
                        }
                    }
                }
                return slideList;
            }

        }
        // An empty or failed response goes back as the raw ClientRecvObject (or null), and the
        // completion handler turns that into an error message.
        return data;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        // The pull ends however the load went. A later page that brings no pictures gives its page
        // number back, so the next pull asks for it again.
        mPullToRefreshViewPager.onRefreshComplete();
        if (!isFirst && !(result instanceof NoteSlidePictureList && ((NoteSlidePictureList) result).getTotal() > 0)) {
            if (isPrev) mPrevNO++; else mNextNO--;
        }
        // No response at all: a generic error is shown and no paging state changes beyond the
        // rollback above.
        if (result == null) {
            ClientMessageUtils.showErrorMessage(this, null);
            return;
        }

        if (result instanceof NoteSlidePictureList) {
            NoteSlidePictureList data = (NoteSlidePictureList) result;

            if (data.getTotal() == 0) {
                if (isFirst && enableFlip && originalEnable) {
                    mTotal = 0;
                    mPageNO = 1;
                    mPageSize = data.getPageSize();
                    mPageCount = 1;
                    if (mPrevNO == mNextNO && mPrevNO == 1) {
                        mPrevNO = mNextNO = mPageNO;
                    }
                    notifyAdapter(data);
                }
                return;
            }

            // The response's own page number and size replace the requested values, so later pulls
            // count from what the server actually returned.
            mTotal = data.getTotal();
            mPageNO = data.getPageNo();
            mPageSize = data.getPageSize();
            // Ceiling division: a total of 120 with a page size of 50 gives 120 / 50 = 2, and
            // since 2 * 50 = 100 is not 120 the count becomes 3.
            mPageCount = mTotal / mPageSize;
            if (mTotal != mPageSize * mPageCount) mPageCount++;
            if (mPrevNO == mNextNO && mPrevNO == 1) {// 只有初始化的时候执行
                mPrevNO = mNextNO = mPageNO;
            }

            // Adds the page to the adapter before the title is recomputed, so the count fallback
            // in setPhotoIndex sees the new size.
            notifyAdapter(data);

            // After every load the title is set as if index 0 were shown, offset by the lowest
            // loaded page.
            setPhotoIndex(0);

        } else if (result instanceof ClientRecvObject) {
            ClientMessageUtils.showErrorMessage(this, (ClientRecvObject) result);
        }
    }

    /**
     * Ends the pull indicator again, then hands the page to the adapter, which prepends or appends
     * it according to isPrev.
     */
    private void notifyAdapter(NoteSlidePictureList data) {
        mPullToRefreshViewPager.onRefreshComplete();
        pagerAdapter.addPhotos((ArrayList<Entity>) data.getList());
        // A missing adapter marks the first page: isFirst is cleared here, so every later request
        // asks for plain pages, and the pager opens on the index found in onGetAsyncLoadData.
        if (pager.getAdapter() == null) {
            isFirst = false;
            pagerPosition = data.getPicIndex();
            pager.setVisibility(View.VISIBLE);
            int total = data.getTotal();

            pager.setAdapter(pagerAdapter);

            pager.setCurrentItem(pagerPosition);
        } else {
            // Later pages only refresh the attached adapter; getItemPosition decides whether
            // existing page views survive.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the top bar to onUpbarButtonClick and the four bottom buttons to onClick; both pagers
     * are set up later in onCreate.
     */
    private void onInitView() {

        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        btnSave = (TextView) findViewById(R.id.save);
        btnSave.setOnClickListener(this);

        btnZoomIn = (TextView) findViewById(R.id.zoomIn);
        btnZoomIn.setOnClickListener(this);

        btnZoomOut = (TextView) findViewById(R.id.zoomOut);
        btnZoomOut.setOnClickListener(this);

        btnShare = (TextView) findViewById(R.id.share);
        btnShare.setOnClickListener(this);

    }

    private void openEntity() {
        if (note != null) {
            CurrentSource source = new CurrentSource();
            source.source_1 = "forumStand/hotw";
            if (note instanceof ForumNote) {
                ForumNote b = (ForumNote) note;
                b.setSource(source.getSource());
            } else if (note instanceof TwitterBo) {
                TwitterBo b = (TwitterBo) note;
                b.setSource(source.getSource());
            }
            ActivityBuilder.openNoteActivity(this, configuration, note);
        }
    }

    private void setPhotoIndex(int current) {
        // Uses the server total once known; otherwise the adapter count, which is at least 1.
        int total = (mTotal == 0) ? pagerAdapter.getCount() : mTotal;
        if (originalEnable) {
            total += 1;
        }

        // The ints are added before the "/" string is reached. With mPrevNO 3, page size 50 and
        // current 4 this gives 4 + 100 + 1 = 105, shown as "105/120".
        upbarView.setWindowTitle(current + (mPrevNO - 1) * mPageSize + 1 + "/" + total);
    }

    /**
     * Builds one zoomable page per entity and shows a single fallback page for an empty list. It
     * keeps the primary page's view so the zoom buttons can reach it.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<Entity> mPhotoBoList;
        private View currentView;
        private final LayoutInflater inflater;
        private View itemHairLayout;

        /**
         * Holds the given list itself, so appended pages also change the list the activity
         * received; a null list becomes a new empty one.
         */
        PhotoPagerAdapter(ArrayList<Entity> photoBo) {
            if (photoBo != null) {
                this.mPhotoBoList = photoBo;
            } else {
                this.mPhotoBoList = new ArrayList<Entity>();
            }

            inflater = getLayoutInflater();
        }

        /**
         * 将新获取的图片添加到原来的集合
         */
        public void addPhotos(ArrayList<Entity> retPhotoBoList) {
            if (isFirst) {
                if (enableFlip && originalEnable) {
                    showOriginalFirst = true;
                }
            }
            if (isPrev) {// 如果是加载上一页
                if (retPhotoBoList != null) {
                    // The old pictures are appended to the returned page, which then becomes the
                    // backing list. With 50 loaded and 50 prepended, the picture at 0 moves to 50.
                    retPhotoBoList.addAll(mPhotoBoList);
                    mPhotoBoList = retPhotoBoList;
                }
            } else {
                if (retPhotoBoList != null) {
                    // Next pages go to the end, so existing positions stay valid.
                    mPhotoBoList.addAll(retPhotoBoList);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // An empty list still reports one page, which getEntityByPosition fills with
            // currentPhotoImage.
            int count = (mPhotoBoList == null || mPhotoBoList.isEmpty()) ? 1 : mPhotoBoList.size();
            if (showOriginalFirst) {
                count++;
            }
            return count;
        }

        public Object getEntityByPosition(int position) {
            int count = getCount();
            Object entity = null;
            if (count > 0) {
                if (originalEnable) {
                    if (position == 0 || position >= mPhotoBoList.size()) {
                        entity = currentPhotoImage;
                    } else {
                        entity = mPhotoBoList.get(position - 1);
                    }
                } else {
                    // Outside the list the single intent image is used: with an empty list,
                    // position 0 resolves to currentPhotoImage.
                    if (position > -1 && position < mPhotoBoList.size()) {
                        entity = mPhotoBoList.get(position);
                    } else {
                        entity = currentPhotoImage;
                    }
                }
            }
            return entity;
        }

        @Override
        public int getItemPosition(Object object) {
            // After a prepend, every old page sits at a new index, so returning POSITION_NONE
            // makes the pager drop and rebuild all page views.
            if (isPrev) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }

        }

        private class MyImageLoadingListener implements ImageLoadingListener {

            /**
             * Each page gets its own listener bound to that page's spinner, so the spinner shows
             * only while that page's image is loading.
             */
            private final ProgressBar mProgressBar;

            public MyImageLoadingListener(ProgressBar bar) {
                this.mProgressBar = bar;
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
                // A failed load tells the user and hides the spinner, leaving the page blank.
                ContextUtils.showToast(PhotosViewActivity.this, R.string.downloadpicfault);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the image of the page last made primary, or null before any page has been shown.
         */
        public PhotoView getPhotoView() {
            if (currentView != null) {
                return (PhotoView) currentView.findViewById(R.id.image);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Each call inflates a fresh page; the field keeps only the most recent one.
            itemHairLayout = inflater.inflate(R.layout.item_photo_pager, view, false);
            final PhotoView imageView = (PhotoView) itemHairLayout.findViewById(R.id.image);
            ProgressBar progressBar = (ProgressBar) itemHairLayout.findViewById(R.id.progress);
            // The URL comes from the same position mapping used by save and share, so the shown
            // page and the saved file match.
            String imgUrl = getImageURL(getEntityByPosition(position));
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleActionBar();
                }
            });
            // GIF URLs are stored on the view under a fixed key so ImageDisplayer can tell them
            // apart after decoding.
            if (ImageUtils.getExtensionName(imgUrl).equalsIgnoreCase("gif")) {
                imageView.setTag(Integer.MAX_VALUE, imgUrl);
            }
            if (LoginUserManager.isLogined(configuration)) {
                User user = LoginUserManager.getLoginUser(configuration);
                imageLoader.displayImage(imgUrl, imageView, options,
                        new MyImageLoadingListener(progressBar));
            } else {
                imageLoader.displayImage(imgUrl, imageView, options,
                        new MyImageLoadingListener(progressBar));
            }
            // The returned layout is the key object the pager later passes to isViewFromObject and
            // destroyItem.
            view.addView(itemHairLayout, 0);
            return itemHairLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, so a view matches only the object
            // instantiateItem returned for it.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the page the pager treats as current, which is the target of the zoom
            // buttons.
            currentView = (View) object;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Built once in onCreate and shared by every page the adapter creates.
     */
    DisplayImageOptions options;

    protected void downloadImage(final File imageCacheFile, final String imageURL) {
        // No file means the image is not in the disk cache yet, so there is nothing to save.
        if (imageCacheFile == null) return;
        final String originPath = imageCacheFile.getPath();
        // The target file name travels to the background step as the task parameter and is reused
        // in the success toast.
        String target = PictureUtils.getUrlName(this, imageURL);
        AsyncLoadDataListener listener = new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                try {
                    String names = (String) param;
                    String mediaPath = FileUtils.fixMediaDir(PhotosViewActivity.this);
                    String extensionName = ImageUtils.getExtensionName(imageURL);
                    String ret = null;
                    // GIFs are copied byte for byte from the disk cache into the media folder and
                    // the media scanner is refreshed, which keeps the animation. Other images are
                    // inserted into the system gallery from the cached path, with the screen title
                    // as description.
                    if ("gif".equalsIgnoreCase(extensionName)) {
                        String targetPath = mediaPath + names;
                        File mSrcBitmapFile = imageLoader.getDiskCache().get(imageURL);
                        if (mSrcBitmapFile.exists()) {
                            try {
                                FileUtils.copyFile(mSrcBitmapFile, new File(targetPath));
                                BitmapUtils.refreshMedia(PhotosViewActivity.this, mediaPath);
                                ret = targetPath;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ret = MediaStore.Images.Media.insertImage(getContentResolver(), originPath,
                                names, imageTitle);
                    }
                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                String fileName = (String) param;
                // Only an Exception result counts as failure; any other result shows the success
                // message with the file name.
                if (result != null && (result instanceof Exception)) {
                    ContextUtils.showToast(PhotosViewActivity.this, R.string.downloadsavefault);
                } else {
                    String message = getString(R.string.downloadpicsuccess, fileName);
                    ContextUtils.showToast(PhotosViewActivity.this, message);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }
        };
        // Runs the save through the same task class as page loads, showing a saving message while
        // it works.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, listener, target, getString(R.string.savingpic));
        task.execute();

    }

    private void share(String currentImage) {

        // Shares the cached file, not the URL; a null result means the image was never cached.
        File file = ImageLoaderUtils.createImageLoader(this).getDiskCache().get(currentImage);

        if (file == null) {
            ContextUtils.showToast(this, R.string.picviewerror);
            return;
        }
        // The MIME type comes from the URL's image suffix; an unknown suffix stops the share with
        // a message.
        String mimetype = getMimeType(ImageUtils.getImageSuffix(currentImage));
        if (TextUtils.isEmpty(mimetype)) {
            ContextUtils.showToast(this, R.string.toast_mimetype_error);
            return;
        }
        String text = getString(R.string.androidtail);
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType(mimetype);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        mIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Wraps the absolute cache path with the loader's file scheme to build the stream URI sent
        // to the chosen app.
        Uri imageUri = Uri.parse(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()));
        mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        PhotosViewActivity.this.startActivity(Intent.createChooser(mIntent, getString(R.string.app_name)));

    }

    private String getMimeType(String url) {
        // Returns the platform's MIME type for the extension, or null when MimeTypeMap does not
        // know it.
        MimeTypeMap mime = android.webkit.MimeTypeMap.getSingleton();
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        if (mime.hasExtension(extension)) {
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    private void toggleActionBar() {
        // Each bar flips on its own state, so after any sequence of taps the two bars stay in step
        // only if they started that way.
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        if (upbarView.getVisibility() == View.GONE) {
            upbarView.setVisibility(View.VISIBLE);
        } else {
            upbarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // May be null when no page has been made primary; zoomView then does nothing.
        PhotoView photoView = pagerAdapter.getPhotoView();
        switch (i) {
            case R.id.save:
                String url = getCurrentImage();
                if (!TextUtils.isEmpty(url)) {
                    File file = imageLoader.getDiskCache().get(url);
                    downloadImage(file, url);
                }
                break;
            case R.id.share:
                url = getCurrentImage();
                if (!TextUtils.isEmpty(url)) {
                    share(url);
                }
                break;
            case R.id.zoomIn:
                zoomView(photoView, true);
                break;
            case R.id.zoomOut:
                zoomView(photoView, false);
                break;
            // Falls through to default, which only breaks.
            case R.id.back:
                finish();
            default:
                break;
        }
    }

    private void zoomView(PhotoView photoView, boolean in) {
        // Before a page is shown there is no picture to zoom.
        if (photoView == null) return;
        // Each press moves a quarter of the allowed range: with minimum 1 and maximum 3 the step
        // is 0.5, so zooming in from 1.2 asks for 1.7.
        float scale = photoView.getMaximumScale() - photoView.getMinimumScale();
        scale /= 4;

        float s = photoView.getScale();

        if (in) {
            s += scale;
        } else {
            s -= scale;
        }
        photoView.setScale(s, true);
    }

    private class ImageDisplayer implements BitmapDisplayer {
        // Plays cached GIF files as animations, shows other images as plain bitmaps
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // The GIF tag set in instantiateItem is the only signal; untagged views and non-GIF
            // URLs get the decoded bitmap as is.
            PhotoView el = (PhotoView) imageAware.getWrappedView();
            Object tag = el.getTag(Integer.MAX_VALUE);
            if (tag != null) {

                String url = (String) tag;
                if (ImageUtils.getExtensionName(url).equalsIgnoreCase("gif")) {

                    File file = imageLoader.getDiskCache().get(url);
                    final PhotoView imageView = el;
                    try {
                        if (file.exists()) {
                            // The animation reads the cached file and is sized to the decoded
                            // bitmap, so it matches the still image the loader produced.
                            final AnimatedGifDrawable drawable = new AnimatedGifDrawable(file, null, new ImageSize(bitmap.getWidth(),
                                    bitmap.getHeight()), 0, PhotosViewActivity.this.getResources(), false);

                            imageView.setImageDrawable(drawable);
                            // Each frame change swaps the view's drawable for the current frame.
                            drawable.setListener(new AnimatedGifDrawable.UpdateListener() {
                                public void update() {
                                    imageView.setImageDrawable(drawable.getDrawable());
                                }
                            });
                            // A GIF with no frames keeps the first drawable and no playback loop
                            // starts.
                            if (drawable.getFrameConut() <= 0) return;
                            playGif(drawable, imageView);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    el.setImageBitmap(bitmap);
                }
            } else {
                el.setImageBitmap(bitmap);
            }
        }

        /**
         * The loop reposts itself after every frame duration until its view leaves the window,
         * when the page is destroyed or the screen closes.
         */
        private void playGif(final AnimatedGifDrawable drawable, final View view) {
            // The handler is bound to the looper of the thread running display, and every frame is
            // posted to it.
            final Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!view.isAttachedToWindow()) {
                        return;
                    }
                    drawable.nextFrame();
                    mHandler.postDelayed(this, drawable.getFrameDuration());
                }
            });
        }
    }

    // Loads the previous page, if any
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ViewPagerFixed> refreshView) {
        // Decrements before loading, so from mPrevNO 3 the request is for page 2; the completion
        // handler adds it back if that page brings nothing. At page 1 the pull just ends.
        if (mPrevNO > 1) {
            isPrev = true;
            mPrevNO--;
            loadPhotos(mPrevNO);
        } else {
            refreshView.onRefreshComplete();
        }
    }

    // Loads the next page, if any
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ViewPagerFixed> refreshView) {
        // Increments before loading, so from page 2 of 3 it asks for page 3; once mNextNO reaches
        // mPageCount the pull just ends.
        if (mNextNO < mPageCount) {
            isPrev = false;
            mNextNO++;
            loadPhotos(mNextNO);
        } else {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object params) {
        // A pull whose load is cancelled with the back key ends too and gives its page number back.
        if (mPullToRefreshViewPager.isRefreshing()) {
            mPullToRefreshViewPager.onRefreshComplete();
            if (isPrev) mPrevNO++; else mNextNO--;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", pager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerPosition = state + 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the title counter in line with the swipe, using the current paging offset.
        setPhotoIndex(position);

    }

    @Override
    public void onUpbarButtonClick(View currentView, int id, String name) {
        // Id 0 on the top bar closes the screen.
        if (id == 0) {
            finish();
        }
    }

    // Creates the task that loads the slide pictures
    public LoadDataAsyncTask onCreateLoadDataAsyncTask(Context context, AsyncLoadDataListener listener, Object arg,
            String title) {
        // Uses the configuration set in onCreate, so it has to run after that point, as loadPhotos
        // does.
        return new LoadDataAsyncTaskEx(context, configuration, listener, arg, title);
    }
}
